/*
 * Calls the static helpers of ZallavikRenderer one group at a time: sound, music, ads, device
 * facts, preferences, URLs and root checks. Each result is checked directly, or through what it
 * left behind in Robolectric. That can be the log shadow, the media player and build shadows,
 * started intents or the activity's ad view.
 */
package com.zallavik.adragine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HelpersTest extends AppHost {
    
    /**
     * Returns the newest message logged under the tag, and throws when nothing was logged under
     * it.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }
    
    @Test
    public void soundsLoadAndPlayFromTheAssets() {
        int soundID = ZallavikRenderer.androidSoundLoad("click.wav");
        // the asset opens; the id itself comes from the device's sound pool, which Robolectric leaves at 0
        assertNotEquals(-1, soundID);
        // A missing asset gives -1, the value the check above rules out for click.wav.
        assertEquals(-1, ZallavikRenderer.androidSoundLoad("missing.wav"));
        assertEquals(1, ZallavikRenderer.androidSoundPlay(soundID, 0, 1.0f, 1.0f));
        // The test expects 444 for an asset that opens and 0 for one that does not.
        assertEquals(444, ZallavikRenderer.androidExistsSound("click.wav"));
        assertEquals(0, ZallavikRenderer.androidExistsSound("missing.wav"));
    }
    
    @Test
    public void musicKeepsOnePlayerPerFile() {
        // the device's part: it knows the asset's length
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(1, ZallavikRenderer.androidMusicPlay("click.wav", 1, 1.0f, 1.0f));
        // Playing the same file a second time adds no second player, as the size check below
        // shows.
        assertEquals(1, ZallavikRenderer.androidMusicPlay("click.wav", 1, 1.0f, 1.0f));
        assertEquals(1, ZallavikRenderer.androidMusicIsPlaying("click.wav"));
        assertEquals(1, mRenderer.mMediaPlayers.size());
        
        assertEquals(1, ZallavikRenderer.androidMusicStop("click.wav"));
        assertEquals(0, ZallavikRenderer.androidMusicIsPlaying("click.wav"));
        // After a stop, playing again reuses the file's entry rather than adding a player.
        assertEquals(1, ZallavikRenderer.androidMusicPlay("click.wav", 1, 1.0f, 1.0f));
        assertEquals(1, ZallavikRenderer.androidMusicIsPlaying("click.wav"));
        assertEquals(1, mRenderer.mMediaPlayers.size());
    }
    
    @Test
    public void adsShowHideAndReachTheAdServices() {
        ZallavikRenderer.adhandlerEnable();
        assertEquals(View.VISIBLE, mActivity.mAdView.getVisibility());
        ZallavikRenderer.adhandlerDisable();
        assertEquals(View.INVISIBLE, mActivity.mAdView.getVisibility());
        
        ZallavikRenderer.adhandlerRefresh();
        // adhandlerRefresh makes the banner load an ad, and the banner logs its ad unit id.
        assertEquals("loadAd " + FullscreenActivity.sAdUnitId, lastLog("AdView"));
        ZallavikRenderer.adhandlerEnable();
        ZallavikRenderer.showFullscreenBanner();
        // showFullscreenBanner hides the banner even though it was just enabled, and asks
        // Chartboost for an interstitial.
        assertEquals(View.INVISIBLE, mActivity.mAdView.getVisibility());
        assertEquals("showInterstitial", lastLog("Chartboost"));
        ZallavikRenderer.adhandlerShowChartboostMoreApps();
        assertEquals("showMoreApps", lastLog("Chartboost"));
    }
    
    @Test
    public void deviceFacts() {
        // A lowercase UUID in 8-4-4-4-12 hex groups.
        assertTrue(ZallavikRenderer.getDeviceID().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("P2");
        assertEquals("Maker P2 (robolectric)", ZallavikRenderer.getDeviceModel());
        ShadowBuild.setModel("Maker P2");
        // When the model already starts with the maker, the maker is not written twice.
        assertEquals("Maker P2 (robolectric)", ZallavikRenderer.getDeviceModel());
        assertEquals("android-35", ZallavikRenderer.getOSVersion());
        assertEquals("en", ZallavikRenderer.getLanguageCode());
        assertEquals("US", ZallavikRenderer.getCountryCode());
        assertEquals("com.zallavik.adragine", ZallavikRenderer.getPackageName());
        assertEquals("1.0", ZallavikRenderer.getAppVersion());
        // UTF-8 bytes handed on one char each become the text they encode
        assertEquals("\u00e9", ZallavikRenderer.convertFromUTF8("\u00c3\u00a9"));
    }
    
    @Test
    public void preferencesAreReadBackOnlyAfterACommit() {
        ZallavikRenderer.preferencesStore("level", "3");
        // A stored value is not read back before a commit, so the default "1" comes back.
        assertEquals("1", ZallavikRenderer.preferencesRestore("level", "1"));
        assertEquals(1, ZallavikRenderer.preferencesCommit());
        assertEquals("3", ZallavikRenderer.preferencesRestore("level", "1"));
        // A second commit with nothing stored since then returns 0.
        assertEquals(0, ZallavikRenderer.preferencesCommit());
    }
    
    @Test
    public void openURLStartsAViewIntent() {
        ZallavikRenderer.openURL("https://example.com/game");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/game", intent.getDataString());
    }
    
    @Test
    public void thisBuildIsNotRooted() {
        // On the plain test build all three checks give their negative result: false, 0 and null.
        assertFalse(ZallavikRenderer.isDeviceRooted());
        assertEquals(0, ZallavikRenderer.getLAD());
        assertNull(ZallavikRenderer.executeCommand(ZallavikRenderer.SHELL_CMD.check_su_binary));
        ShadowBuild.setTags("test-keys");
        // Setting the build tags to test-keys alone changes getLAD's result to 42.
        assertEquals(42, ZallavikRenderer.getLAD());
        ZallavikRenderer.testMethod();
        assertEquals("Hello Java!", lastLog("testMethod"));
    }
}
