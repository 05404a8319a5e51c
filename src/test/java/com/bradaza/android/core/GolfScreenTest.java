package com.bradaza.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.bradaza.android.core.stub.ScreenCaptureGrant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.Arrays;
import java.util.Collections;

/** Jobs: text entry, message boxes, in-game web views, screen capture, the QR overlay. */
@RunWith(RobolectricTestRunner.class)
public class GolfScreenTest extends GolfTestBase {

    @Test
    public void textEntryWithTheSoftKeyboard() {
        // The keyboard view is created on the main thread, so the idle() below is needed before
        // child() can find it.
        engine.JAVA_KeyboardInit("Ace", 0, 0, 0, 0, 1, 12);
        idle();
        PDEditText edit = child(PDEditText.class);
        // With these arguments the field is expected to accept text and capitalise every
        // character.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, edit.getInputType());
        edit.setText("Ace Golfer");
        // While the keyboard is open, each read returns 1 and reports the current text through one
        // keyboardResult call, which is why index 0 holds the typed text.
        assertEquals(1, engine.JAVA_KeyboardRead());
        assertEquals(Collections.<Object>singletonList("Ace Golfer"), got("keyboardResult").get(0));

        // Pressing Done is reported as a single keyboardReturn but does not remove the field; only
        // the engine's close does that.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1, got("keyboardReturn").size());
        engine.JAVA_KeyboardClose();
        idle();
        assertNull(child(PDEditText.class));
        // After closing, the read returns 0 but still reports the last text, giving a second
        // keyboardResult with the same value.
        assertEquals(0, engine.JAVA_KeyboardRead());
        assertEquals(Collections.<Object>singletonList("Ace Golfer"), got("keyboardResult").get(1));
    }

    @Test
    public void messageBoxReportsThePressedButtonOnce() {
        engine.JAVA_MessageBox("Rematch", "Play again?", "Yes", "No");
        idle();
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button carries the second of the two labels, and the engine receives its
        // press as the value 2.
        box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // A one-element list shows the press reaches the engine exactly once.
        assertEquals(Collections.singletonList(Collections.<Object>singletonList(2)), got("messageBoxResult"));
    }

    @Test
    public void webViewOpensZoomsAndCloses() {
        // The box runs from (10, 20) to (310, 420), so its height is 420 - 20 = 400, which appears
        // as the height query on the loaded URL below.
        engine.JAVA_WebViewController_OpenURL_Sized("http://hub.example/news", 0, 10, 20, 310, 420);
        idle();
        HubWebView view = PDWebViewController.webView[0];
        assertEquals(1, engine.JAVA_WebViewController_WebViewIsOpen(0));
        assertEquals(Arrays.asList(10, 20, 310, 420), Arrays.asList(view.mx1, view.my1, view.mx2, view.my2));
        assertEquals("http://hub.example/news?height=400", Shadows.shadowOf(view).getLastLoadedUrl());
        // Mixed content is refused, so http resources inside an https page are not loaded.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());

        HubWebViewClient client = (HubWebViewClient) Shadows.shadowOf(view).getWebViewClient();
        // The client consumes a URL carrying the zoom trigger (returns true) instead of loading
        // it, and reports its trailing number 3 together with view index 0.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://hub.example/SocialHubZoomTrigger3"));
        assertEquals(Arrays.<Object>asList(0, 3), got("WebViewZoomTrigger").get(0));

        engine.JAVA_WebViewController_CloseURL(0);
        idle();
        assertEquals(0, engine.JAVA_WebViewController_WebViewIsOpen(0));
        // Closing removes the view from its parent as well as clearing the open flag.
        assertNull(view.getParent());
    }

    @Test
    public void screenCaptureRecordsOnceThePromptIsGranted() throws Exception {
        Object recorder = startGrantedRecording();
        // A virtual display exists only once the projection grant has been handed to the recorder.
        assertNotNull(field(recorder, "mVirtualDisplay"));
        engine.JAVA_ScreenCapture_StopRecording();
        idle();
        assertEquals(0, engine.JAVA_ScreenCapture_IsRecording());
    }

    @Test
    public void recordingEndsByItselfAtTheRecordersLimit() throws Exception {
        Object recorder = startGrantedRecording();
        MediaRecorder media = (MediaRecorder) field(recorder, "mMediaRecorder");
        // Fires the same info event the platform sends when the recorder reaches its maximum
        // duration.
        Shadows.shadowOf(media).getInfoListener().onInfo(media, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, Shadows.shadowOf(media).getState());
        // The finished segment is kept as the last video file, and both recording flags drop to 0
        // without the engine asking to stop.
        assertNotNull(golf.getScreenCapture().getPDBWScreenRecorder().getLastVideoFile());
        assertEquals(0, engine.JAVA_ScreenCapture_IsRecording());
        assertEquals(0, engine.JAVA_ScreenCapture_IsRecordingWithAudio());
        startGrantedRecording(); // the next recording merges its own segment alone
        // Only the new segment's path is in the merge list, so the segment that ended at the limit
        // is not joined to it.
        assertEquals(Collections.singletonList(field(recorder, "mCurrentVideoFilePath")), field(recorder, "mMediaPathList"));
        engine.JAVA_ScreenCapture_StopRecording();
        idle();
        assertEquals(0, engine.JAVA_ScreenCapture_IsRecording());
    }

    /** Starts a recording as the engine does and grants the capture prompt; answers the system recorder. */
    private Object startGrantedRecording() throws Exception {
        // Storage, audio and camera are granted up front so that only the media projection prompt
        // is left to answer.
        Shadows.shadowOf(golf.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertEquals(1, engine.JAVA_ScreenCapture_IsAvailable());
        engine.JAVA_ScreenCapture_StartRecordingWithAudio();
        // Starting with audio opens the system capture prompt as an activity for result, which the
        // test answers itself below.
        ShadowActivity.IntentForResult prompt = Shadows.shadowOf(golf).getNextStartedActivityForResult();
        assertEquals(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, prompt.requestCode);
        assertEquals(2, engine.JAVA_ScreenCapture_GetOverlayState()); // pending is reported as stopped

        // ScreenCaptureGrant supplies the result data the prompt would return; only after this
        // call do both recording flags read 1.
        golf.onActivityResult(PDScreenCapture.REQUEST_OVERLAY_MEDIA_PROJECTION, Activity.RESULT_OK, new ScreenCaptureGrant().answer());
        assertEquals(1, engine.JAVA_ScreenCapture_IsRecording());
        assertEquals(1, engine.JAVA_ScreenCapture_IsRecordingWithAudio());
        // The system recorder is a private field of the wrapper, so it is read by reflection.
        return field(golf.getScreenCapture().getPDBWScreenRecorder(), "mPDSystemRecorder");
    }

    @Test
    public void qrOverlayIsPlacedWhereTheEngineAsks() {
        Shadows.shadowOf(golf.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The overlay's margins and sizes are ints, so 15.7 becomes 15 in the layout parameters
        // checked below.
        engine.JAVA_QRCode_StartOverlay(15.7f, 30f, 200f, 120f, null, null, 0);
        idle();
        // The overlay is added last, so it is the top child of the content view.
        View overlay = content().getChildAt(content().getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(Arrays.asList(15, 30, 200, 120), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(1, engine.JAVA_CAMERA_IsActive());
        // No code has been read yet, so recognition returns an empty string.
        assertEquals("", engine.JAVA_QRCode_IsQRRecognized());
        assertNotNull(golf.getBarcode());

        int views = content().getChildCount();
        engine.JAVA_QRCode_StopOverlay();
        engine.JAVA_QRCode_StartOverlay(15.7f, 30f, 200f, 120f, null, null, 0);
        idle();
        // Stopping and starting again leaves the child count unchanged, so a restart replaces the
        // overlay instead of stacking a second one.
        assertEquals(views, content().getChildCount());
    }

    @Test
    public void pageFileInputOpensThePickerForItsType() {
        HudWebChromeClient chooser = golf.getWebChromeClient();
        // A video type opens the picker on the MediaStore video collection; the empty callback is
        // never reached here.
        chooser.openFileChooser(uri -> { }, "video/*", "");
        Intent video = Shadows.shadowOf(golf).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getData());

        Uri[] picked = new Uri[1];
        // Any other type is requested by its MIME type, and the chosen URI comes back through
        // onActivityResult with the request code the chooser used.
        chooser.openFileChooser(uri -> picked[0] = uri, "application/pdf", "");
        ShadowActivity.IntentForResult document = Shadows.shadowOf(golf).getNextStartedActivityForResult();
        assertEquals("application/pdf", document.intent.getType());
        golf.onActivityResult(document.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/card.pdf")));
        assertEquals(Uri.parse("content://docs/card.pdf"), picked[0]);
    }
}
