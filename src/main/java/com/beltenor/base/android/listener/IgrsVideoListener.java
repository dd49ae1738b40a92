/*
 * Callback for notices from a peer: commands, recommendation strings and key presses, each tagged
 * with the sender.
 */
package com.beltenor.base.android.listener;

public interface IgrsVideoListener {
	/**接受对端指令*/
	public void igrs_Command_Notify(String from, String cmd);
	
	/**接受对端猜你喜欢*/
	public void igrs_Video_Recommend_Notify(String from, String recommend);
	
	/**接受对端按键*/
	public void igrs_Key_Notify(String from, String key);
}
