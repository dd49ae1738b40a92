/*
 * Exercises the service's file sharing. A client asks through the binder for a file's served URL,
 * and a peer fetches that URL over HTTP on loopback, checking status, MIME type, byte ranges and a
 * scaled image thumbnail. It also checks that a MediaStore change reaches the client once and that
 * a second change right after is held back. Each test gets a fresh service, binder and 16-byte
 * temporary file from setUp, and tearDown destroys the service. The helpers listen, ask and get do
 * the waiting and parsing.
 */
package com.beltenor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.util.Xml;

import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.beans.IgrsBaseBean;
import com.beltenor.base.conn.fileAccess.MultiMediaChangeBean;
import com.beltenor.base.lan.beans.LocalResourceTransformBean;
import com.beltenor.base.lan.beans.ResouceLocalAddressUrlBean;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.util.CommonModelUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import standin.media.MediaStoreStandIn;

/**
 * The share directory and the HTTP file server that serves it to peers, as a client asks through
 * the binder and a peer fetches over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSharingTest {

	/**
	 * Sixteen bytes, so the range bytes=4-9 below selects "456789".
	 */
	private static final byte[] CONTENT = "0123456789abcdef".getBytes();

	private ProviderRemoteService service;
	private IProviderExporterService binder;
	private File shared;

	@Before
	public void setUp() throws Exception {
		service = ServiceHost.startService();
		binder = ServiceHost.bind(service);
		// The file name holds a space, so the served URL must carry the path in its encoded form,
		// as the first test checks.
		shared = new File(Files.createTempDirectory("shared").toFile(), "song one.mp3");
		FileOutputStream out = new FileOutputStream(shared);
		out.write(CONTENT);
		out.close();
	}

	@After
	public void tearDown() {
		// As Android does when the service stops: its modules (the LAN service among them) stop.
		service.onDestroy();
	}

	/** The callbacks registered for the bean's namespace. */
	private BlockingQueue<IgrsBaseQuery> listen(IgrsBaseBean bean) throws Exception {
		final BlockingQueue<IgrsBaseQuery> answers = new LinkedBlockingQueue<IgrsBaseQuery>();
		binder.registerIQCallback(new IgrsBaseIgrsQueryCallback.Stub() {
			public void processIgrsQuery(IgrsBaseQuery query) {
				answers.add(query);
			}
		}, bean.getChildElement(), bean.getNamespace());
		return answers;
	}

	/** Sends the bean's request and reads the answer pushed to the callbacks back into it. */
	private void ask(IgrsBaseBean bean) throws Exception {
		// The listener is registered before the request goes out, so an answer pushed at once is
		// not lost.
		final BlockingQueue<IgrsBaseQuery> answers = listen(bean);
		binder.sendIQ(new IgrsBaseQuery(null, null, 1, bean.getChildElement(), bean.getNamespace(),
				bean.payloadToXML()), null, null);
		// Fails the test if nothing arrives within 5000 ms.
		assertTrue(ServiceHost.idleUntil(5000, () -> !answers.isEmpty()));
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// The answer is parsed into the same bean and overwrites its request fields. For
		// LocalResourceTransformBean, inputStrOrAddress goes in as a path and comes back as the
		// served URL.
		parser.setInput(new StringReader(answers.take().payload));
		bean.fromXML(parser);
	}

	/**
	 * A peer's GET; the status, the Content-Type and the body. The URL names the machine's first
	 * non-loopback address (CommonModelUtil.getInetAddress); the server listens on all interfaces,
	 * and the peer here reaches it over loopback.
	 */
	private static Object[] get(String url, String range) throws Exception {
		URL given = new URL(url);
		// Keeps the port and the path with any query string from the given URL, and replaces only
		// the host.
		HttpURLConnection conn = (HttpURLConnection) new URL("http", "127.0.0.1", given.getPort(), given.getFile())
				.openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		int status = conn.getResponseCode();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		byte[] buf = new byte[4096];
		// Reads until read stops returning bytes, which happens at the end of the body.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		// The status is boxed as an Integer, so assertEquals(200, result[0]) compares two equal
		// Integer objects.
		return new Object[] { status, conn.getContentType(), body.toByteArray() };
	}

	@Test
	public void sharedFileUrlServesFileWithMimeTypeAndRange() throws Exception {
		LocalResourceTransformBean transfer = new LocalResourceTransformBean();
		transfer.inputStrOrAddress = shared.getAbsolutePath();
		ask(transfer);
		String url = transfer.inputStrOrAddress;
		// The URL is the failure message, so a mismatch shows what was served.
		assertTrue(url, url.endsWith(CommonModelUtil.encodePath(shared.getAbsolutePath())));

		Object[] whole = get(url, null);
		assertEquals(200, whole[0]);
		// The .mp3 extension of the shared file is what should give audio/mpeg.
		assertEquals("audio/mpeg", whole[1]);
		assertArrayEquals(CONTENT, (byte[]) whole[2]);

		Object[] part = get(url, "bytes=4-9");
		// A range is inclusive at both ends: 4-9 is six bytes, hence copyOfRange up to the
		// exclusive index 10, and the partial status 206.
		assertEquals(206, part[0]);
		assertArrayEquals(Arrays.copyOfRange(CONTENT, 4, 10), (byte[]) part[2]);
	}

	@Test
	public void imageThumbnailUrlServesScaledJpeg() throws Exception {
		// MediaStoreStandIn is registered under the MediaStore authority for this test, so
		// MediaStore queries made during it reach that provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		photo.getParentFile().mkdirs();
		// An 800 by 600 PNG written where external storage photos are kept.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", photo);
		LocalResourceTransformBean transfer = new LocalResourceTransformBean();
		transfer.inputStrOrAddress = photo.getAbsolutePath();
		ask(transfer);

		// A peer asks for "<share path>/image_tbigrs"; no share root is set, so the share path is the
		// absolute one.
		URL url = new URL(transfer.inputStrOrAddress);
		Object[] thumb = get(new URL("http", "127.0.0.1", url.getPort(),
				CommonModelUtil.encodePath(photo.getAbsolutePath()) + "/image_tbigrs").toString(), null);
		// The thumbnail keeps the 4:3 shape: 800 and 600 scaled by 0.64 give 512 and 384, which
		// the asserts below expect.
		assertEquals(200, thumb[0]);
		assertEquals("image/jpeg", thumb[1]);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) thumb[2]));
		assertEquals(512, image.getWidth());
		assertEquals(384, image.getHeight());
	}

	@Test
	public void localAddressRequestAnswersSameServedUrl() throws Exception {
		ResouceLocalAddressUrlBean address = new ResouceLocalAddressUrlBean();
		// A request bean carrying the absolute path; the answer fills in the access address.
		address.setRequest(true);
		address.setAsolutePath(shared.getAbsolutePath());
		ask(address);
		assertNotNull(address.getAcessAddress());
		// The address answered here must serve the same bytes as the URL from
		// LocalResourceTransformBean.
		assertArrayEquals(CONTENT, (byte[]) get(address.getAcessAddress(), null)[2]);
	}

	@Test
	public void mediaStoreChangeReachesClientAtMostOncePerTwoMinutes() throws Exception {
		// Listening starts before the change is notified, so the first push is caught.
		BlockingQueue<IgrsBaseQuery> changes = listen(new MultiMediaChangeBean());
		android.content.ContentResolver resolver = service.getContentResolver();
		// A video change must reach the client within 5 s as a MultiMediaChangeBean whose
		// isMediaDbChange is true.
		resolver.notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
		assertTrue(ServiceHost.idleUntil(5000, () -> !changes.isEmpty()));
		MultiMediaChangeBean change = new MultiMediaChangeBean();
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(changes.take().payload));
		change.fromXML(parser);
		assertTrue(change.isMediaDbChange());

		// A second change right after, on images this time, must not produce another push.
		resolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		// The condition never holds, so this call waits out its full 1000 ms before the queue is
		// checked for one more second.
		ServiceHost.idleUntil(1000, () -> false);
		assertEquals(null, changes.poll(1, TimeUnit.SECONDS));
	}
}
