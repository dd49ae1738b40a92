package com.beltenor.base;

import android.content.ContentValues;
import android.os.Messenger;
import com.beltenor.base.appcallbacks.IConnectionCallback;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.appcallbacks.IgrsBaseMessageCallback;
import com.beltenor.base.parcelable.IgrsBaseMessage;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.callbacks.IPickupNetFriendsCallBack;

/**
 * The base service's binder. Replies come back to the Messengers: ack for the sending and the
 * service's own answers, result for the peer's answer to an IQ.
 */
interface IProviderExporterService {
	void connect(in Messenger ack);
	void disconnect(in Messenger ack);
	void sendIQ(in IgrsBaseQuery query, in Messenger ack, in Messenger result);
	void sendMessage(in IgrsBaseMessage message, int networkType, in Messenger ack);
	void registerIQCallback(IgrsBaseIgrsQueryCallback callback, String element, String namespace);
	void registerMessageCallback(IgrsBaseMessageCallback callback, String namespace, String element);
	void registerConnectionCallback(IConnectionCallback callback);
	void registerIPickupNetFriendsCallBack(IPickupNetFriendsCallBack callback);
	boolean isLanNetWorkConnecting();
	List<ContentValues> getNetFriendsList();
	void userBindDevice(String deviceNode, String verifyCode, in Messenger reply);
	void userUnBindDevice(String deviceNode, String unused, in Messenger reply);
}
