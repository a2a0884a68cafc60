/*
 * Drives the chat and image jobs of a WeexPage through page.call and checks three kinds of output:
 * answers read from page.lines with page.await, activity starts recorded as intent URIs after
 * "started ", and picker results fed back with page.result. The chat client's sign-in state
 * carries from call to call, so every test relies on openPage signing out first. Picker tests send
 * results under request code 188 and expect JSON lists of local paths. Upload tests point the OSS
 * store at a temporary folder and compare the stored bytes. SDK state that is not public, such as
 * a conversation's messages, is read by reflection through field.
 */
package com.dorvolin.ltyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The chat and image jobs: chat session, unread count, chat with a goods card, images, previews, OSS upload, echo. */
@RunWith(RobolectricTestRunner.class)
public class ChatAndImageJobsTest {

    /**
     * Both fields are present; loginSkipsEmptyOrBadCredentials shows that dropping either one, or
     * sending empty or non-JSON text, leaves the client signed out.
     */
    private static final String LOGIN = "{\"accid\":\"u1001\",\"accToken\":\"tk-u1001\"}";
    private static final String VISITOR =
            "{\"realName\":\"Li Lei\",\"nickName\":\"lilei\",\"phone\":\"13800000000\",\"headImage\":\"https://example.com/h.png\"}";

    /**
     * Fresh for each test and deleted afterwards, so upload stores and picked files never carry
     * into the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WeexPage page;

    @Before
    public void openPage() {
        // A new page for each test keeps one test's recorded lines and callbacks out of the next.
        page = new WeexPage();
        // The chat client is one per process, like the vendor's: start every test signed out.
        page.call("IMActionEvent", "removeIMInfoToLocal");
    }

    // ---- chat session and unread count

    @Test
    public void unreadCountAnswersOnlyWhileLoggedIn() {
        // Signed out, the unread query sends no answer at all, not a zero, so the await times out
        // with null.
        page.call("IMActionEvent", "getUnreadCount", "kefu-a", "unread");
        assertNull(page.await("unread <- ", 100));

        // IMLogin takes no callback label; success is checked on the client itself through
        // isLoggedInBefore.
        page.call("IMActionEvent", "IMLogin", LOGIN);
        assertTrue(ChatClient.getInstance().isLoggedInBefore());
        page.call("IMActionEvent", "getUnreadCount", "kefu-a", "unread");
        assertEquals("0", page.await("unread <- ", 100));

        // Cleared so the earlier unread answer cannot satisfy the await that follows the logout.
        page.lines.clear();
        page.call("IMActionEvent", "removeIMInfoToLocal");
        assertFalse(ChatClient.getInstance().isLoggedInBefore());
        page.call("IMActionEvent", "getUnreadCount", "kefu-a", "unread");
        assertNull(page.await("unread <- ", 100));
    }

    @Test
    public void loginSkipsEmptyOrBadCredentials() {
        // Covers an empty string, an empty object, each field on its own and text that is not
        // JSON; the bad string is also the assertion message, so a failure names its case.
        for (String bad : new String[]{"", "{}", "{\"accid\":\"u1001\"}", "{\"accToken\":\"tk\"}", "not json"}) {
            page.call("IMActionEvent", "IMLogin", bad);
            assertFalse(bad, ChatClient.getInstance().isLoggedInBefore());
        }
    }

    // ---- chat with a goods card

    @Test
    public void chatWithGoodsCardSendsTrackAndOpensChat() throws Exception {
        page.call("IMActionEvent", "IMLogin", LOGIN);
        // Arguments are the service number, the visitor JSON and the goods JSON; here the goods
        // carry an itemUrl and a queueType.
        page.call("IMActionEvent", "IMP2P", "kefu-goods", VISITOR,
                "{\"title\":\"Cup\",\"price\":\"9.90\",\"desc\":\"A cup\",\"imageUrl\":\"https://example.com/c.png\","
                        + "\"itemUrl\":\"https://example.com/item/1\",\"queueType\":\"1\"}");

        // The started line holds the chat intent as a URI; parsing it back gives the action and
        // extras the page set.
        Intent chat = Intent.parseUri(page.await("started ", 100), 0);
        assertEquals("com.hyphenate.helpdesk.CHAT", chat.getAction());
        assertEquals("kefu-goods", chat.getStringExtra("im_number"));
        assertEquals("乐童优选客服", chat.getStringExtra("title_name"));
        assertTrue(chat.getBooleanExtra("show_user_nick", false));
        assertEquals("售前客服组", chat.getStringExtra("schedule_queue"));
        // In the visitor extra realName is renamed to name while nickName and phone keep their
        // keys; the head image goes to shared preferences instead.
        JSONObject visitor = JSON.parseObject(chat.getStringExtra("visitor_info"));
        assertEquals("Li Lei", visitor.getString("name"));
        assertEquals("lilei", visitor.getString("nickName"));
        assertEquals("13800000000", visitor.getString("phone"));
        assertEquals("https://example.com/h.png", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp", Context.MODE_PRIVATE).getString("sp_headimg", null));

        // The goods card went into the conversation before the chat opened.
        List<?> messages = field(ChatClient.getInstance().chatManager().getConversation("kefu-goods"), "messages");
        // The conversation keeps its messages in a field that is not public, hence the reflection;
        // exactly one message means the card was sent once.
        assertEquals(1, messages.size());
        // The goods keys are renamed on the message: title to goodsName, price to goodsPrice,
        // imageUrl to goodsPicUrl, itemUrl to link, and a goods flag is set to true.
        Map<?, ?> attributes = field(messages.get(0), "attributes");
        assertEquals(true, attributes.get("goods"));
        assertEquals("Cup", attributes.get("goodsName"));
        assertEquals("9.90", attributes.get("goodsPrice"));
        assertEquals("https://example.com/c.png", attributes.get("goodsPicUrl"));
        assertEquals("https://example.com/item/1", attributes.get("link"));
        // The contents hold a VisitorTrack first, with the goods' itemUrl and desc, then the
        // VisitorInfo built from the visitor JSON.
        List<?> contents = field(messages.get(0), "contents");
        assertTrue(contents.get(0) instanceof VisitorTrack);
        assertEquals("https://example.com/item/1", field(contents.get(0), "itemUrl"));
        assertEquals("A cup", field(contents.get(0), "desc"));
        assertEquals("Li Lei", JSON.parseObject(((VisitorInfo) contents.get(1)).toString()).getString("name"));

        // Sent messages are not unread.
        page.call("IMActionEvent", "getUnreadCount", "kefu-goods", "unread");
        // The count reads the same conversation, and the card the page sent itself does not add to
        // it.
        assertEquals("0", page.await("unread <- ", 100));
    }

    @Test
    public void chatWithoutItemUrlSendsNoCardAndGoesAfterSales() throws Exception {
        page.call("IMActionEvent", "IMLogin", LOGIN);
        // An empty visitor object and goods with no itemUrl are still accepted; the chat opens
        // without a card.
        page.call("IMActionEvent", "IMP2P", "kefu-plain", "{}", "{\"title\":\"Cup\"}");
        Intent chat = Intent.parseUri(page.await("started ", 100), 0);
        // This gives a different schedule queue from the card case; these goods carry neither
        // itemUrl nor queueType.
        assertEquals("售后客服组", chat.getStringExtra("schedule_queue"));
        assertEquals("kefu-plain", chat.getStringExtra("im_number"));
        assertEquals(0, ((List<?>) field(ChatClient.getInstance().chatManager().getConversation("kefu-plain"),
                "messages")).size());
    }

    @Test
    public void chatNeedsLogin() {
        // Signed out, IMP2P starts nothing, so no started line shows up within the wait.
        page.call("IMActionEvent", "IMP2P", "kefu-out", VISITOR, "{\"itemUrl\":\"https://example.com/item/1\"}");
        assertNull(page.await("started ", 100));
    }

    // ---- choose images

    @Test
    public void chosenFilesComeBackAsLocalPaths() {
        // sourceType all with maxSelectCount 2 asks for any file type and several picks.
        page.call("imagePicker", "chooseImage", JSON.parseObject(
                "{\"sourceType\":\"all\",\"maxSelectCount\":2,\"allowSelectGif\":true,\"allowEditImage\":false,"
                        + "\"clipRatio\":{\"x\":1,\"y\":1}}"), "chosen");
        Intent pick = uri(page.await("started ", 100));
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("*/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // 188 is the request code the picker answers to and -1 is RESULT_OK; the clip list carries
        // a multi-pick result.
        page.result(188, -1, JSON.parseObject(
                "{\"clip\":[\"file:///sdcard/DCIM/a.jpg\",\"file:///sdcard/DCIM/b.mp4\"]}"));
        assertEquals("[{\"type\":\"local\",\"url\":\"/sdcard/DCIM/a.jpg\"},{\"type\":\"local\",\"url\":\"/sdcard/DCIM/b.mp4\"}]",
                page.await("chosen <- ", 100));
    }

    @Test
    public void chooseImageOptionsAndUnansweredResults() {
        // album limits the pick to images.
        page.call("imagePicker", "chooseImage", JSON.parseObject("{\"sourceType\":\"album\",\"maxSelectCount\":\"abc\"}"), "chosen");
        Intent pick = uri(page.await("started ", 100));
        assertEquals("image/*", pick.getType());
        // An unparsable count falls back to 9, so several may be picked.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        page.lines.clear();
        page.call("imagePicker", "chooseImage", JSON.parseObject("{\"maxSelectCount\":1}"), "chosen");
        pick = uri(page.await("started ", 100));
        assertEquals("image/*", pick.getType());
        assertFalse(pick.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));

        // All three of these must be ignored: RESULT_CANCELED, a result with no data, and a pick
        // under request code 189, which is not the picker's.
        page.result(188, 0, null);                                   // cancelled
        page.result(188, -1, new JSONObject());                      // nothing picked
        page.result(189, -1, JSON.parseObject("{\"data\":\"file:///sdcard/DCIM/a.jpg\"}")); // not the picker's
        assertNull(page.await("chosen <- ", 100));
        // A single pick arrives as data rather than clip and is still answered as a one-element
        // list.
        page.result(188, -1, JSON.parseObject("{\"data\":\"file:///sdcard/DCIM/a.jpg\"}"));
        assertEquals("[{\"type\":\"local\",\"url\":\"/sdcard/DCIM/a.jpg\"}]", page.await("chosen <- ", 100));
    }

    // ---- previews

    @Test
    public void previewsOpenTheViewer() {
        // current is a zero-based index into urls, so 1 opens the second image.
        page.call("imagePicker", "previewImage",
                JSON.parseObject("{\"urls\":[\"https://example.com/a.jpg\",\"https://example.com/b.jpg\"],\"current\":1}"));
        // A preview starts an intent on the URL itself, with a MIME type and launch flag 0x1,
        // which is FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("https://example.com/b.jpg#Intent;type=image/jpeg;launchFlags=0x1;end", page.await("started ", 100));

        // previewVideo takes its options as a JSON string rather than as an object.
        page.call("imagePicker", "previewVideo", "{\"videoUrl\":\"https://example.com/v.mp4\"}");
        assertEquals("https://example.com/v.mp4#Intent;type=video/*;launchFlags=0x1;end", page.await("started ", 100));

        String mixed = "{\"urls\":[{\"url\":\"https://example.com/a.jpg\",\"type\":\"image\"},"
                + "{\"url\":\"https://example.com/v.mp4\",\"type\":\"video\"}],\"current\":";
        page.call("imagePicker", "previewImageVideo", JSON.parseObject(mixed + "1}"));
        assertEquals("https://example.com/v.mp4#Intent;type=video/*;launchFlags=0x1;end", page.await("started ", 100));
        page.call("imagePicker", "previewImageVideo", JSON.parseObject(mixed + "0}"));
        assertEquals("https://example.com/a.jpg#Intent;type=image/jpeg;launchFlags=0x1;end", page.await("started ", 100));
    }

    @Test
    public void previewRulesForCurrentAndEmptyInput() {
        // A missing or unparsable current opens the first item.
        page.call("imagePicker", "previewImage",
                JSON.parseObject("{\"urls\":[\"https://example.com/a.jpg\",\"https://example.com/b.jpg\"]}"));
        assertEquals("https://example.com/a.jpg#Intent;type=image/jpeg;launchFlags=0x1;end", page.await("started ", 100));
        page.lines.clear();
        page.call("imagePicker", "previewImageVideo",
                JSON.parseObject("{\"urls\":[{\"url\":\"https://example.com/v.mp4\",\"type\":\"video\"}],\"current\":\"x\"}"));
        assertEquals("https://example.com/v.mp4#Intent;type=video/*;launchFlags=0x1;end", page.await("started ", 100));

        page.lines.clear();
        // A JSON object with no videoUrl, an empty string and non-JSON text all start nothing, and
        // none of them throws out of call.
        page.call("imagePicker", "previewVideo", "{}");
        page.call("imagePicker", "previewVideo", "");
        page.call("imagePicker", "previewVideo", "not json");
        assertNull(page.await("started ", 100));
    }

    // ---- OSS config and upload

    @Test
    public void uploadedFilesReportTheirUrls() throws Exception {
        // The folder becomes the endpoint as a file URI, so uploads land on disk under it and can
        // be read back.
        File store = tmp.newFolder("oss");
        File photo = tmp.newFile("cup.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), "mp4 bytes".getBytes(StandardCharsets.UTF_8));
        configOSS(store.toURI().toString());

        // A path that is already a remote URL, here with the snapshot query, is not uploaded
        // again.
        String remote = "https://cdn.example.com/images/old.mp4?x-oss-process=video/snapshot,t_10000,m_fast";
        page.call("imagePicker", "uploadFile", upload(photo.getPath(), video.getPath(), remote), "up");
        // Waits up to five seconds for the batch; the answer has one entry per path and is checked
        // by name, not by position.
        JSONArray up = JSON.parseArray(page.await("up <- ", 5000));
        assertEquals(3, up.size());
        for (Object o : up) {
            JSONObject entry = (JSONObject) o;
            String name = entry.getString("name");
            // The remote entry comes back unchanged, with the URL as both name and url, typed
            // video.
            if (name.equals(remote)) {
                assertEquals(remote, entry.getString("url"));
                assertEquals("video", entry.getString("type"));
                continue;
            }
            assertTrue(name, name.startsWith("images/"));
            // Local files are stored under the endpoint, in a folder named after the bucket ltyx,
            // with object names that start with images/.
            File stored = new File(new File(store, "ltyx"), name);
            boolean isVideo = name.endsWith("clip.mp4");
            assertEquals(isVideo ? "video" : "img", entry.getString("type"));
            // A video's url gets the snapshot query appended; an image's url is the stored file's
            // URI alone; the type is video or img.
            assertEquals(stored.toURI() + (isVideo ? "?x-oss-process=video/snapshot,t_10000,m_fast" : ""),
                    entry.getString("url"));
            assertArrayEquals(Files.readAllBytes((isVideo ? video : photo).toPath()), Files.readAllBytes(stored.toPath()));
        }
    }

    @Test
    public void uploadRulesForRemoteEmptyAndFailedPaths() throws Exception {
        // A relative endpoint names a folder under the app's files.
        configOSS("oss");
        File photo = tmp.newFile("bowl.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        page.call("imagePicker", "uploadFile", "{\"filePathList\":[]}", "up");
        // A path with no local file is echoed back as already uploaded.
        page.call("imagePicker", "uploadFile", upload("https://cdn.example.com/a.jpg"), "up");
        // Typed img, with name and url both equal to the path.
        assertEquals("[{\"name\":\"https://cdn.example.com/a.jpg\",\"type\":\"img\",\"url\":\"https://cdn.example.com/a.jpg\"}]",
                page.await("up <- ", 100));

        // A batch with a path the store cannot read gets no answer; the next batch is answered alone.
        page.lines.clear();
        // The folder path cannot be read as a file, so this whole batch, the readable photo
        // included, never answers under failed.
        page.call("imagePicker", "uploadFile", upload(photo.getPath(), tmp.newFolder("not-a-file").getPath()), "failed");
        assertNull(page.await("failed <- ", 300));
        // Same photo again; exactly one entry comes back, so nothing from the failed batch leaks
        // into this answer.
        page.call("imagePicker", "uploadFile", upload(photo.getPath()), "up");
        JSONArray up = JSON.parseArray(page.await("up <- ", 5000));
        assertEquals(1, up.size());
        JSONObject entry = up.getJSONObject(0);
        // With the relative endpoint the store is filesDir/oss with the bucket folder ltyx beneath
        // it, and url is the stored file's URI with no query.
        File stored = new File(new File(new File(page.activity.getFilesDir(), "oss"), "ltyx"), entry.getString("name"));
        assertEquals(stored.toURI().toString(), entry.getString("url"));
        assertTrue(stored.isFile());
    }

    // ---- echo

    @Test
    public void echoSyncAndAsync() {
        // syncRet hands its argument back as the return value of call.
        assertEquals("hello", page.call("imagePicker", "syncRet", "hello"));
        page.call("imagePicker", "asyncRet", "hello", "echo");
        // asyncRet answers through the label instead, and the value comes JSON-encoded, hence the
        // quotes.
        assertEquals("\"hello\"", page.await("echo <- ", 100));
    }

    /**
     * configOSS never answers its label; the zero wait only checks that no cfg answer came during
     * the call.
     */
    private void configOSS(String endpoint) {
        page.call("imagePicker", "configOSS", "{\"accessKeyId\":\"ak-ltyx\",\"accessKeySecret\":\"sk-ltyx\","
                + "\"bucket\":\"ltyx\",\"endpoint\":\"" + endpoint + "\"}", "cfg");
        assertNull(page.await("cfg <- ", 0));
    }

    /**
     * Builds the uploadFile parameters as a JSON string, with filePathList holding the given paths
     * in order.
     */
    private static String upload(String... paths) {
        JSONObject params = new JSONObject();
        params.put("filePathList", paths);
        return params.toJSONString();
    }

    /**
     * Turns a started line into an Intent; any parse failure, a null line included, fails the test
     * as an AssertionError, so callers need no throws clause.
     */
    private static Intent uri(String started) {
        try {
            return Intent.parseUri(started, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getDeclaredField only sees fields declared on the object's own class, not inherited ones,
     * and the unchecked cast only fails where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
