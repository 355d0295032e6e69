package miui.net.micloudrichmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.hybrid.WebSignInShadow;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import localserver.CloudServer;

import miui.net.exception.MiCloudParameterError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BrivaTorRichMediaManagerTest {
    private CloudServer server;
    private Context context;
    private Account account;
    private String authToken;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        context = RuntimeEnvironment.getApplication();
        account = SignIn.as(server, "1001");
        authToken = server.issueAuthToken("1001");
        AccountManager.get(context).setAuthToken(account, "micfile", authToken);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] bytes(int length, long seed) {
        byte[] data = new byte[length];
        new Random(seed).nextBytes(data);
        return data;
    }

    @Test
    public void uploadedFileDownloadsByItsIdByteForByte() throws Exception {
        byte[] data = bytes(30 * 1024, 1);
        BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(context, account);

        UploadResult result = manager.upload(new UploadData(data, "mms", ".gz"));

        assertArrayEquals(data, new BrivaTorRichMediaManager(context, account).download2(result.fileId, "mms"));
        // The same content again is answered by the digest check with the stored id.
        assertEquals(result.fileId, manager.upload(new UploadData(data.clone(), "mms", ".gz")).fileId);
    }

    @Test
    public void largeFileGoesUpInChunksAndComesBackInKssBlocks() throws Exception {
        byte[] data = bytes(300 * 1024, 2);
        BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(context, account);
        String fileId = manager.upload(new UploadData(data, "note_img", ".png")).fileId;
        File target = new File(context.getCacheDir(), "note.png");

        assertEquals(BrivatorDownload.Result.OK, manager.download2(fileId, "note_img", target));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void downloadChecksTheFileAndItsId() throws Exception {
        byte[] data = bytes(1000, 3);
        BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(context, account);
        String fileId = manager.upload(new UploadData(data, "ico", ".jpg")).fileId;

        assertThrows(MiCloudParameterError.class, () -> manager.download2("unknown", "ico"));
        assertThrows(MiCloudParameterError.class, () -> manager.download2(fileId, "mms"));
        // Content that does not match its SHA-1 is refused after the retries.
        String key = "richmedia/file/" + fileId;
        JSONObject stored = new JSONObject(server.store.get("1001", key));
        server.store.put("1001", key, stored.put("sha1", "0000").toString());
        assertNull(manager.download2(fileId, "ico"));
    }

    @Test
    @Config(shadows = WebSignInShadow.class)
    public void revokedTokenIsInvalidatedAndAFreshOneCarriesTheRetry() throws Exception {
        WebSignInShadow.server = server;
        server.revokeAuthToken(authToken);
        BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(context, account);

        UploadResult result = manager.upload(new UploadData(bytes(10, 4), "rec", ".amr"));

        assertNotNull(result.fileId);
        String token = AccountManager.get(context).peekAuthToken(account, "micfile");
        assertNotNull(token);
        assertNotEquals(authToken, token);
    }

    @Test
    public void withNoNetworkOnADeviceWithoutMobileDataTheUploadIsRefused() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        BrivaTorRichMediaManager manager = new BrivaTorRichMediaManager(context, account);

        assertThrows(NetworkErrorException.class, () -> manager.upload(new UploadData(bytes(10, 5), "rec", ".amr")));
    }
}
