/*
 * Shows a share screen for a game result and sends its image and text through Facebook, two fixed
 * app packages, email or SMS. onCreate reads the intent extras: a "medal" share fills an on-screen
 * layout that later gets captured as the image, while a "graph" share arrives with a ready image
 * file. Each click in onClick goes to one share method; the image shares capture the layout or
 * fall back to the image resource, and write the image once into shareFile, which later shares
 * reuse. The Facebook path first logs in, and its result comes back through onActivityResult to
 * callbackManager. Shares also send analytics and unlock Play Games achievements when the
 * GoogleApiClient kept by the application is connected.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the state that the share methods use together: shareImageLayout and shareImageResource are
 * the two image sources, and shareFile caches the written image.
 */
public class ShareActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{
    /**
     * Set only for a "medal" share; while null, the image shares skip view capture and use
     * shareFile or shareImageResource.
     */
    private RelativeLayout shareImageLayout;
    private CallbackManager callbackManager;
    private Bitmap shareBitmap;
    /**
     * Comes from the "BITMAP" extra or from the first image share; once set, it is never
     * rewritten, so later shares send that same file even after shareBitmap is captured again.
     */
    private File shareFile;
    /**
     * Row _id in gamescoretable whose share columns are set; it is read from the extra named
     * "Share Count".
     */
    private long scoreRowId;
    private int shareImageResource;
    private String shareText;
    private GoogleApiClient apiClient;

    /**
     * Writes the bitmap as a PNG into the app's internal files directory under a
     * millisecond-timestamp name, such as 1700000000000.png. Any exception returns null, which
     * callers must treat as "no image".
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        File file = null;
        String name = System.currentTimeMillis() + ".png";
        file = new File(getFilesDir(), name);

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the result so that a partly written file is never handed to FileProvider.
            file = null;
        } finally {
            // Closes the stream again when the write failed before the close in the try block;
            // errors from this second close are dropped.
            if (stream != null) {
                try { stream.close(); } catch (Exception ignored) { }
            }
        }

        return file;
    }

    /**
     * The SDK is initialized before the CallbackManager is created, and onCreate calls this before
     * setContentView.
     */
    private void initFacebookSdk() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Routes the close button and all five share rows to this activity's onClick.
     */
    private void bindViews() {
        ImageButton shareClose = (ImageButton) findViewById(R.id.ib_share_close);
        RelativeLayout share_fb = (RelativeLayout) findViewById(R.id.rl_share_fb);
        RelativeLayout share_whatsapp = (RelativeLayout) findViewById(R.id.rl_share_whatsapp);
        RelativeLayout share_twitter = (RelativeLayout) findViewById(R.id.rl_share_twitter);
        RelativeLayout share_email = (RelativeLayout) findViewById(R.id.rl_share_email);
        RelativeLayout share_sms = (RelativeLayout) findViewById(R.id.rl_share_sms);
        shareClose.setOnClickListener(this);
        share_fb.setOnClickListener(this);
        share_whatsapp.setOnClickListener(this);
        share_twitter.setOnClickListener(this);
        share_email.setOnClickListener(this);
        share_sms.setOnClickListener(this);
    }

    /**
     * overridePendingTransition comes after finish so that the slide-down animation applies to
     * this activity's exit.
     */
    private void closeShare() {
        finish();
        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
    }

    private void shareOnFacebook(){
        loginToFacebook();
    }

    /**
     * Registers a fresh login callback on each click, then starts a login that asks for the
     * "email" read permission. The login screen reports back through onActivityResult, which
     * passes the result to callbackManager, and that fires this callback.
     */
    private void loginToFacebook(){
        List<String> permissionNeeds = Arrays.asList("email");
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, new FacebookCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object o) {
                handleLoginResult((LoginResult) o);
            }

            @Override
            public void onCancel() {
                Log.e("ShareActivity : ", "Cancel");
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }

            // Builds the image the same way as the other image shares, shows the Facebook share
            // dialog with it, and then marks the score row as shared.
            public void handleLoginResult(LoginResult result){
                // ARGB_8888 keeps alpha and full colour depth when an image is decoded from the
                // resource or the file.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                if (shareImageLayout != null)
                    shareBitmap = GameHelper.captureView(shareImageLayout, shareImageLayout.getWidth(), shareImageLayout.getHeight());
                if(shareFile == null) {
                    if(shareBitmap == null){
                        shareBitmap = BitmapFactory.decodeResource(getResources(), shareImageResource, options);
                    }
                    shareFile = saveBitmapToFile(shareBitmap);
                }
                // A file that could not be written ends the share here, as FileProvider would throw
                // on it.
                if (shareFile == null) return;
                FileProvider.getUriForFile(ShareActivity.this, "com.rensatia.android.dextr", shareFile);
                // A graph share comes with its file only, so the photo is read back from it.
                if (shareBitmap == null)
                    shareBitmap = BitmapFactory.decodeFile(shareFile.getPath(), options);
                // The photo is passed as a Bitmap, not as a URI, so the dialog does not need the
                // FileProvider grant.
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(shareBitmap)
                        .setCaption("This is caption")
                        .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
                // AUTOMATIC lets the SDK choose between the native app dialog and the web dialog.
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);


                //Update the sharedetails
                SQLiteDatabase updatedb = new ScoreDatabaseHelper(ShareActivity.this).getWritableDatabase();
                String whereClause = "_id = ?";
                String[] whereArgs = new String[]{Long.toString(scoreRowId)};
                ContentValues update = new ContentValues();
                update.put("facebooksharecount", 1);

                updatedb.update("gamescoretable", update, whereClause, whereArgs);
                updatedb.close();

            }
        });
        manager.logInWithReadPermissions(ShareActivity.this, permissionNeeds);
    }

    /**
     * Sends the text and image to the one app package set below. Any exception in the try block
     * opens that app's store page instead, including a missing app and a failed URI lookup.
     */
    private void shareToTwitter() {
        Intent shareIntent = new Intent();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (shareImageLayout != null)
            shareBitmap = GameHelper.captureView(shareImageLayout, shareImageLayout.getWidth(), shareImageLayout.getHeight());
        if (shareFile == null) {
            if (shareBitmap == null) {
                shareBitmap = BitmapFactory.decodeResource(getResources(), shareImageResource, options);
            }
            shareFile = saveBitmapToFile(shareBitmap);
        }
        // The score row, analytics and achievement are updated only after startActivity returns
        // without throwing.
        try {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("image/*");
            // The read grant lets the receiving app open the content URI that FileProvider builds
            // for the private file.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.rensatia.android.dextr", shareFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Pins the intent to one package, so startActivity throws ActivityNotFoundException
            // when that app is not installed.
            shareIntent.setPackage("com.twitter.android");
            startActivity(shareIntent);

            //Update the sharedetails
            SQLiteDatabase updatedb = new ScoreDatabaseHelper(ShareActivity.this).getWritableDatabase();
            String whereClause = "_id = ?";
            String[] whereArgs = new String[]{Long.toString(scoreRowId)};
            ContentValues update = new ContentValues();
            update.put("twittersharecount", 1);

            updatedb.update("gamescoretable", update, whereClause, whereArgs);
            updatedb.close();
            TrackerManager.sendEvent("Dextr Game", "Game Level Shared", "Shared on Twitter", 0l, this);
            if (apiClient.isConnected())
                Games.Achievements.unlock(apiClient, getString(R.string.achievement_twitter_tweeter));
        }
        catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
        }

    }

    /**
     * Works like shareToTwitter but for a different package, and it writes nothing to the score
     * table.
     */
    private void shareToWhatsapp() {
        Intent shareIntent = new Intent();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (shareImageLayout != null)
            shareBitmap = GameHelper.captureView(shareImageLayout, shareImageLayout.getWidth(), shareImageLayout.getHeight());
        if (shareFile == null) {
            if (shareBitmap == null) {
                shareBitmap = BitmapFactory.decodeResource(getResources(), shareImageResource, options);
            }
            shareFile = saveBitmapToFile(shareBitmap);
        }
        try {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.rensatia.android.dextr", shareFile));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setPackage("com.whatsapp");
            startActivity(shareIntent);
            TrackerManager.sendEvent("Dextr Game", "Game Level Shared", "Shared on Whatsapp", 0l, this);
            if (apiClient.isConnected())
                Games.Achievements.unlock(apiClient, getString(R.string.achievement_sharing_is_caring));
        }
        catch (Exception e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
        }
    }

    /**
     * Returns without sending anything when no image file could be made.
     */
    private void shareByEmail() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (shareImageLayout != null)
            shareBitmap = GameHelper.captureView(shareImageLayout, shareImageLayout.getWidth(), shareImageLayout.getHeight());
        if(shareFile == null) {
            if(shareBitmap == null){
                shareBitmap = BitmapFactory.decodeResource(getResources(), shareImageResource, options);
            }
            shareFile = saveBitmapToFile(shareBitmap);
        }
        if (shareFile == null) return;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Won Medal : Dextr Textr");
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        emailIntent.setType("image/png");
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.rensatia.android.dextr", shareFile));
        // Replaces the image/png type, so the chooser lists only apps that handle message/rfc822,
        // which are mail clients; the PNG still travels as EXTRA_STREAM.
        emailIntent.setType("message/rfc822");
        // The analytics event and the achievement are sent before the mail app is launched, so
        // they count even when no mail app opens.
        TrackerManager.sendEvent("Dextr Game", "Game Level Shared", "Shared on Email", 0l, this);
        try {
            if (apiClient.isConnected()){
                Games.Achievements.unlock(apiClient, getString(R.string.achievement_sharing_is_caring));
            }
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Sends text only: shareText plus a link on a new line, with no image.
     */
    private void shareBySms() {
        Intent smsIntent = new Intent(Intent.ACTION_SEND);
        smsIntent.setType("text/plain");
        smsIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + "https://goo.gl/iJKNNU");
        String packageName = null;
        // The default SMS package can only be queried from KitKat on. Below it packageName stays
        // null, and setPackage(null) leaves the intent open to any app that accepts text/plain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            packageName = Telephony.Sms.getDefaultSmsPackage(this);
        }
        smsIntent.setPackage(packageName);
        TrackerManager.sendEvent("Dextr Game", "Game Level Shared", "Shared on SMS", 0l, this);
        if(apiClient.isConnected()) {
                Games.Achievements.unlock(apiClient, getString(R.string.achievement_sharing_is_caring));
        }
        startActivity(smsIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the transition call afterwards sets
        // the same slide-down exit that closeShare uses.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_down,R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_share_close:
                closeShare();
                break;
            case R.id.rl_share_fb:
                shareOnFacebook();
                break;
            case R.id.rl_share_twitter:
                shareToTwitter();
                break;
            case R.id.rl_share_whatsapp:
                shareToWhatsapp();
                break;
            case R.id.rl_share_email:
                shareByEmail();
                break;
            case R.id.rl_share_sms:
                shareBySms();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFacebookSdk();
        setContentView(R.layout.activity_share);
        bindViews();
        //get the share image resource and share text
        int level_id = getIntent().getExtras().getInt("LEVEL_ID");
        // Read from the extra named "Share Count" and used as the row _id for later updates.
        scoreRowId = getIntent().getExtras().getLong("Share Count");
        // May be null, in which case the first image share creates the file from the layout or the
        // resource.
        shareFile = (File) getIntent().getSerializableExtra("BITMAP");
        apiClient = DextrApplication.getGoogleApiClient();
        // Reuses the client kept by the application; only a client built here gets this activity
        // as its connection and failure listener.
        if (apiClient == null)
        {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }
        String shareContent = getIntent().getStringExtra("Share result");
        // A "medal" share shows the medal image and points, and keeps shareImageLayout so the
        // shares capture it. A "graph" share leaves shareImageLayout null and shareImageResource
        // 0, so it relies on the file from the intent. Any other value sets neither image source
        // nor text.
        if(shareContent.equals("medal")) {
            shareImageResource = getIntent().getExtras().getInt("Share Image Resource");
            shareText = getIntent().getExtras().getString("Share text");
            int medal = getIntent().getExtras().getInt("Share Points");
            shareImageLayout = (RelativeLayout) findViewById(R.id.share_image_layout);
            ImageView share_medals = (ImageView) findViewById(R.id.iv_share_medals_bronze);
            share_medals.setImageResource(shareImageResource);
            TextView share_medal_points = (TextView) findViewById(R.id.tv_share_medal_points);
            share_medal_points.setText(String.valueOf(medal));
        }else if (shareContent.equals("graph"))
        {
            shareText = getIntent().getExtras().getString("Share text") + "\n"
                    + getString(R.string.download_and_play) + "\n" + getString(R.string.share_link);
        }

        // Logs one analytics event per screen opening, tagged with the level and the kind of
        // share.
        Bundle shareBundle = new Bundle();
        shareBundle.putInt("LEVEL_ID",level_id);
        shareBundle.putString(AnalyticsEvents.GameEvents.shareContent, shareContent);
        AnalyticsLogger.logEvent2(AnalyticsEvents.GameEvents.shareEvent, shareBundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a listener so that a client kept by the application does not go
        // on calling a destroyed activity.
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Hands the failure to BaseGameUtils with request code 100; its boolean result is not
        // acted on.
        if(!BaseGameUtils.resolveConnectionFailure(this, apiClient, connectionResult, 100, getString(R.string.signin_other_error))){

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(apiClient.isConnected()) {
            DextrApplication.setGoogleApiClient(apiClient);
            FirebaseCrash.log("Google_Api_Client: It was connected on (onConnected) function, working as it should.");
        }else {
            FirebaseCrash.log("Google_Api_Client: It was NOT connected on (onConnected) function, It is definetly bugged.");
        }
    }
}
