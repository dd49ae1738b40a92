/*
 * Talks to a REST account server. It registers, removes and modifies users and devices through
 * HTTPS form POSTs, and it looks up a license code or a name through plain-HTTP GETs that return
 * XML. One eagerly created instance holds the host, both ports and a shared HttpClient, and an
 * initServerConfig overload must run before any request because every request method reads these
 * fields. The POST methods go through excute, return the HTTP status and let IOException escape.
 * The GET methods catch every exception and return null when no value was parsed.
 */
package com.beltenor.base.wan;

import android.content.SharedPreferences;
import android.util.Xml;

import com.beltenor.base.wan.assets.AssetUser;
import com.beltenor.base.wan.assets.DeviceAsset;
import com.beltenor.base.wan.assets.HttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 帐号及信息访问管理类
 * 
 * <pre>
 * Description:该类为外网管理帐号信息的管理类
 * "外网用户管理（包括用户设备管理）-增删改查等操作
 * 
 * 算法步骤：http://host/rest/v1/user类+参数：
 * 1:增加用户：/register.xml+name+password+domain 
 * 2:删除用户：/remove.xml+name+password 
 * 3:修改用户：/modify.xml+name+current-password+new-password
 * 
 * Notes:'+'号后边为请求参数
 * </pre>
 */

public class AccountAccessManager {

    private static Logger logger = Logger.getLogger(
            AccountAccessManager.class.getName());

    /*
     * 注册用户的url
     */
    private final String userRegisterUrl = "/rest/v1/user/register.xml";

    /*
     * 注册设备的url
     */
    private final String deviceRegisterUrl = "/rest/v1/device/register.xml";

    /*
     * 删除帐号的url
     */
    private final String userRemoveUrl = "/rest/v1/user/remove.xml";

    /*
     * 删除设备的url
     */
    private final String deviceRemoveUrl = "/rest/v1/device/remove.xml";

    /*
     * 修改帐号资料资料的url
     */
    private final String userModifyUrl = "/rest/v1/user/modify.xml";

    /*
     * 修改设备资料资料的url
     */
    private final String deviceModifyUrl = "/rest/v1/device/modify.xml";

    /*
     * 根据device_id 查询igrsid
     */
    private final String path = "/rest/v1/igrsid.xml";

    /*
     * 根据mac地址生成licence
     */
    private final String get_license_register_url = "/rest/v1/license_register.xml";

    /**
     * Every request uses this one client, so connection settings changed on it in excute also
     * apply to later GET lookups.
     */
    private HttpClient client;

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AccountAccessManager accountAccessManager
            = new AccountAccessManager();

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private AccountAccessManager() {

    }

    public static AccountAccessManager getInstance() {
        return accountAccessManager;
    }

    /**
     * Sets the host and both ports, but builds a client only when none exists yet. A second call
     * with new ports keeps the client built with the earlier ports. Exceptions from the factory
     * propagate to the caller.
     */
    public void initServerConfig(
            String host, int httport, int httpsport) throws Exception {
        this.host = host;
        this.httport = httport;
        this.httpsPort = httpsport;
        if (client == null) {
            client = HttpClientFactory.getInstance(httport, httpsport);
        }
    }

    /**
     * Reads the settings from preferences, falling back to "portal.service.example", 8080 and
     * 8843, and always replaces the client. It returns true only if the factory succeeds. On a
     * key-management or algorithm failure, the host and ports are already updated, the previous
     * client stays in place, and the method returns false.
     */
    public boolean initServerConfig(SharedPreferences mPreferences) {
        boolean result = false;
        host = mPreferences.getString("httpServer", "portal.service.example")
                .trim();
        httport = mPreferences.getInt("httpPort", 8080);
        httpsPort = mPreferences.getInt("httpsPort", 8843);
        try {
            client = HttpClientFactory.getInstance(httport, httpsPort);
            result = true;
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册用户-用户注册功能
     * 
     * @params user
     * @return 返回请求状态的HttpStateCode值
     * @throws IOException
     */
    public int register(AssetUser user) throws IOException {
        int statusCode = 0;
        String address = "https://" + host +  ":" + httpsPort
                + userRegisterUrl;

        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", user.getName()));
        params.add(new BasicNameValuePair("password", user.getPassword()));
        params.add(new BasicNameValuePair("domain", user.getDomain()));
        statusCode = excute(httpPost, params);
        return statusCode;
    }

    /**
     * 注册设备
     * 
     * @params device
     * @return 返回请求状态的HttpStateCode值
     * @throws IOException
     */
    public int register(DeviceAsset device) throws IOException {
        int statusCode = 0;
        String address = null;
        address = "https://" + host + ":" + httpsPort + deviceRegisterUrl;
        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", device.getName()));
        params.add(new BasicNameValuePair("password", device.getPassword()));
        params.add(new BasicNameValuePair("domain", device.getDomain()));
        // Device registration sends the key "verifycode", while modify sends "verifyCode"; each
        // key goes out exactly as written.
        params.add(new BasicNameValuePair("verifycode",
                device.getVerifyCode()));
        // getInfo() and getType() must return non-null values. Otherwise a NullPointerException
        // escapes before any request is sent.
        params.add(new BasicNameValuePair("type", device.getInfo()
                .getType().name()));
        params.add(new BasicNameValuePair("vendor", device.getInfo()
                .getVendorCode()));
        params.add(new BasicNameValuePair("model", device.getInfo()
                .getModel()));

        statusCode = excute(httpPost, params);
        return statusCode;
    }

    /**
     * 删除用户
     * 
     * @params user
     * @return 返回请求状态的HttpStateCode值
     * @throws IOException
     */
    public int remove(AssetUser user) throws IOException {
        int statusCode = 0;
        String address = null;
        address = "https://" + host + ":" + httpsPort + userRemoveUrl;
        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Removal sends only the name and password, with no domain.
        params.add(new BasicNameValuePair("name", user.getName()));
        params.add(new BasicNameValuePair("password", user.getPassword()));
        statusCode = excute(httpPost, params);
        return statusCode;
    }

    /**
     * 删除设备
     * 
     * @params device
     * @return 返回请求状态的HttpStateCode值
     * @throws IOException
     */
    public int remove(DeviceAsset device) throws IOException {
        int statusCode = 0;

        String address = "https://" + host + ":" + httpsPort + deviceRemoveUrl;
        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("name", device.getName()));
        params.add(new BasicNameValuePair("password", device.getPassword()));
        statusCode = excute(httpPost, params);
        return statusCode;
    }

    /**
     * 修改设备资料资料
     * 
     * @params device
     * @return 返回请求状态的HttpStateCode值
     * @throws IOException
     */
    public int modify(DeviceAsset device) throws IOException {
        int statusCode = 0;
        String address = null;
        address = "https://" + host + ":" + httpsPort
                + deviceModifyUrl;
        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", device.getName()));
        // Device modify uses the keys "currentPassword" and "newPassword", while modifyUser sends
        // "current-password" and "new-password".
        params.add(new BasicNameValuePair("currentPassword", device
                .getPassword()));
        params.add(new BasicNameValuePair("newPassword", device.getNewPassword()));
        params.add(new BasicNameValuePair("verifyCode",
                device.getVerifyCode()));
        params.add(new BasicNameValuePair("type", device.getInfo()
                .getType().name()));
        params.add(new BasicNameValuePair("model", device.getInfo()
                .getModel()));
        params.add(new BasicNameValuePair("vendor", device.getInfo()
                .getVendorCode()));
        statusCode = excute(httpPost, params);
        return statusCode;
    }
    /**
     * 根据MAC地址查询LiceseCode信息
     * 
     * @params macAddress
     * @return LiceseCode
     */

    public String getLicenseByMacAddress(
            String macAddress, String factoryName,
            String buildModel, String buildId) {
        // Stays null unless a license_code element is parsed.
        String licenseCode = null;
        // Without a configured client, the method returns null instead of throwing.
        if (null == client) {
            return null;
        }
        // This local variable hides the field of the same name, which holds the igrsid lookup path
        // that queryfullHostName uses.
        String path = get_license_register_url;
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        // trim runs before the try block, so a null argument throws NullPointerException to the
        // caller instead of returning null.
        qparams.add(new BasicNameValuePair("macAddress", macAddress.trim()));
        qparams.add(new BasicNameValuePair("factoryName", factoryName.trim()));
        qparams.add(new BasicNameValuePair("buildModel", buildModel.trim()));
        qparams.add(new BasicNameValuePair("buildId", buildId.trim()));
        try {
            // Sends plain HTTP on httport, not the HTTPS port the POST methods use. Example:
            // macAddress " A " with "f", "m" and "b" gives the query
            // "macAddress=A&factoryName=f&buildModel=m&buildId=b", with each value URL-encoded as
            // UTF-8.
            URI uri = URIUtils.createURI("http", host, httport, path,
                    URLEncodedUtils.format(qparams, "UTF-8"), null);
            HttpGet httpget = new HttpGet(uri);
            HttpResponse response = client.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Any status other than 200 skips parsing, so the method returns null. The entity is
            // still consumed below.
            if (statusCode == 200) {
                InputStream is = entity.getContent();
                // Uses Android's Xml.newPullParser, while queryfullHostName builds a
                // namespace-aware parser through XmlPullParserFactory.
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(is, "UTF-8");
                    int event = parser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:
                                // Tag names match without regard to case. If several license_code
                                // elements appear, the last one's text wins. nextText also moves
                                // the parser to the element's end tag.
                                if (parser.getName().equalsIgnoreCase("license_code")) {
                                    licenseCode = parser.nextText();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                String tagName = parser.getName();
                                if (tagName.equalsIgnoreCase("license_code")) {

                                } else if (tagName.equalsIgnoreCase("license_response")) {

                                }
                                break;
                        }
                        event = parser.next();
                    }
                    is.close();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
            // Reads out the rest of the body so the shared client can reuse the connection.
            entity.consumeContent();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // All failures are logged and swallowed. The caller gets null, or a license code
            // parsed before the failure.
            e.printStackTrace();
        }
        return licenseCode;
    }

    /*
     * 修改用户帐号资料
     */
    public int modifyUser(AssetUser user) throws IOException {
        int statusCode = 0;
        String address = "https://" + host + ":" + httpsPort + userModifyUrl;
        HttpPost httpPost = new HttpPost(address);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", user.getName()));
        // The stored old password is sent as the current one and getPassword as the new one, so
        // the user object must already hold the new password.
        params.add(new BasicNameValuePair("current-password", user.getOldPassword()));
        params.add(new BasicNameValuePair("new-password", user.getPassword()));
        statusCode = excute(httpPost, params);
        return statusCode;
    }

    private int excute(HttpPost httpPost, List<NameValuePair> params)
            throws IOException {
        int statusCode = 200;
        try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            // Sets a 5000 ms connect timeout and a 5000 ms read timeout on the shared client's
            // parameters before each POST. The values stay in place for every later request.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            // Only the status code is kept. The body is consumed and discarded so the connection
            // is released.
            EntityUtils.consume(response.getEntity());
        } catch (UnsupportedEncodingException e1) {
        }

        return statusCode;
    }

    public HttpClient getClient() {
        return client;
    }

    /**
     * A client set here bypasses HttpClientFactory, and every later request uses it as given.
     */
    public void setClient(HttpClient client) {
        this.client = client;
    }

    public String getHost() {
        return host;
    }

    /**
     * Takes effect on the next request, because each method builds its URL from host at call time.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public int getHttport() {
        return httport;
    }

    public void setHttport(int httport) {
        this.httport = httport;
    }

    /**
     * httpsPort has no setter; only the initServerConfig overloads change it.
     */
    public int getHttpsPort() {
        return httpsPort;
    }

    /**
     * Every request method reads this at call time; initServerConfig or setHost sets it.
     */
    private String host;

    private int httport;

    private int httpsPort;

    /**
     * Sends a GET to the igrsid path with the device ID as parameter "igrsid". It returns the text
     * of the last "name" element in a 200 response, or null otherwise. A null client gives null,
     * and a null deviceId throws NullPointerException from trim before the try block.
     */
    public String queryfullHostName(String deviceId) {
        String strValue = null;
        if (null == client) {
            return null;
        }
        List<NameValuePair> qparams = new ArrayList<NameValuePair>();

        qparams.add(new BasicNameValuePair("igrsid", deviceId.trim()));

        try {
            // Example: deviceId " abc " gives the query "igrsid=abc" on plain HTTP at httport.
            URI uri = URIUtils.createURI("http", host, httport, path,
                    URLEncodedUtils.format(qparams, "UTF-8"), null);
            HttpGet httpget = new HttpGet(uri);
            HttpResponse response = client.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (statusCode == 200) {
                InputStream is = entity.getContent();
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // With namespace processing on, getName returns local names, so a prefixed element
                // such as "ns:name" still matches "name".
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                try {
                    parser.setInput(is, "utf-8");
                    int event = parser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:

                                if (parser.getName().equalsIgnoreCase("name")) {
                                    strValue = parser.nextText();
                                }

                                break;
                            case XmlPullParser.END_TAG:
                        }
                        event = parser.next();
                    }
                    is.close();
                } catch (XmlPullParserException e) {

                    e.printStackTrace();
                }

            }
            entity.consumeContent();
        } catch (URISyntaxException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {
            // Every failure is logged and swallowed. The method returns null, or a name parsed
            // before the failure.
            e.printStackTrace();
        }
        return strValue;

    }
}
