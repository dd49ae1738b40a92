package com.example.hisense_ac_client_v2.igrs;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;
import android.os.RemoteException;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.pakects.iqs.AcCommandBean;
import com.beltenor.base.pakects.iqs.CommandWanBaseBean;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;

/**
 * Sends the air conditioner commands through the base service: LAN beans (ac/command/request)
 * go to the device named by getTo() over the LAN, the WAN command (ac/command) to its account
 * over the server. The device's answers come back through the handlers registered with
 * IgrsBaseProxyManager.
 */
public class TransmissionMultiMediaManager {

	private IProviderExporterService service;

	public TransmissionMultiMediaManager(Context context, IProviderExporterService service,
			IgrsBaseExporterLanService lanService, Handler handler) {
		this.service = service;
	}

	/**
	 * A LAN command bean (AcCommandBean, OfflineBindDeviceBean, ChangeVerificationCodeBean).
	 */
	public void sendAireCondtionCMD(IgrsBaseBean bean) {
		// service must not be null. A RemoteException is only logged, and the command is not sent.
		try {
			// Without messengers, no send result comes back for a LAN command.
			service.sendIQ(IgrsBaseProxyManager.toQuery(bean), null, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The WAN command; the service's send result goes to the messenger.
	 */
	public void sendWanCondtionCMD(CommandWanBaseBean bean, Messenger messenger) {
		try {
			service.sendIQ(IgrsBaseProxyManager.toQuery(bean), messenger, null);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The command JSON in the command bean of the link, to the device (or its account on the WAN).
	 */
	public void sendBigContent(String to, String content, boolean isWan) {
		if (isWan) {
			CommandWanBaseBean wanBean = new CommandWanBaseBean();
			wanBean.setData(content);
			wanBean.setTo(to);
			// No messenger is passed, so the send result of this WAN command is not reported.
			sendWanCondtionCMD(wanBean, null);
		} else {
			AcCommandBean lanBean = new AcCommandBean();
			lanBean.setData(content);
			lanBean.setTo(to);
			sendAireCondtionCMD(lanBean);
		}
	}
}
