/*
 * Declares two public methods, method1 and method2, both with empty bodies.
 */
package com.beltenor.base.android.factory;

final class ProxyIntercepter {
	
	public void method1(){
	}
	
	public void method2(){
	}
}
