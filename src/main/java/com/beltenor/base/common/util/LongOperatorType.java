package com.beltenor.base.common.util;

/**
 * 
 * 类描述：长时运行的操作类型
 */

public enum LongOperatorType {
	/**
	 * 
	 * 1.连接远端服务耗时操作
	 * 2.断开远端服务耗时操作
	 */
   CONNECTLANSERVICEOPERATOR,DISCONNECTLANSERVICEOPERATOR
}
