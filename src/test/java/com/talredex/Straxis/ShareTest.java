/*
 * Robolectric tests of the app's sharing screens: the share chooser opened from an info screen,
 * and TwitterShare when signed in, signed out, after a declined login and after a refused post.
 * Tests that need a signed-in start write the Twitter_isAccessTokenAvailable flag into the
 * u360prefs preferences before building the activity. Results that come from background work are
 * awaited with TestFeeds.idleUntil, then read from the latest dialog. The last test routes HTTP
 * through a local FeedServer by proxy system properties, which it clears again in a finally block.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.talredex.Straxis.GlobalShare.Services.Twitter.TwitterShare;
import com.talredex.albanystate.CustomInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareListsTheServicesAndEmailSendsTheSubjectAndText() {
		// The screen comes from ActivityPicker for these arguments and is opened through
		// TestFeeds.open; clicking row1 is what brings up the share dialog read below.
		CustomInfo info = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 1007, 9999, null, null, null));
		info.findViewById(R.id.row1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter services = dialog.getListView().getAdapter();
		// Each row is inflated through the adapter and its textViewService label appended after
		// the title, so the assertion checks the order of the services as well as their names.
		StringBuilder names = new StringBuilder(shadowOf(dialog).getTitle() + ":");
		for (int i = 0; i < services.getCount(); i++) {
			names.append(' ').append(((TextView) services.getView(i, null, dialog.getListView()).findViewById(R.id.textViewService)).getText());
		}
		assertEquals("Share this app: Facebook Twitter Email Text More", names.toString());

		// Index 2 is Email in the list asserted above: Facebook 0, Twitter 1, Email 2.
		shadowOf(dialog).clickOnItem(2);
		// The started activity carries the real send intent in EXTRA_INTENT, so it is unwrapped
		// before its action, type and extras are checked.
		Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " message/rfc822", send.getAction() + " " + send.getType());
		assertEquals(info.getString(R.string.subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(info.getString(R.string.body), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tweetJoinsTheMessageAndTheLinkWithASpace() {
		Context app = RuntimeEnvironment.getApplication();
		// Signed in before, and a link too short for bit.ly: nothing goes to the network.
		app.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit().putBoolean("Twitter_isAccessTokenAvailable", true).commit();
		Intent tweet = new Intent(app, TwitterShare.class).putExtra("ShareData.twitterMessage", "Reunion weekend")
				.putExtra("ShareData.urlResource", "http://a.io");
		TwitterShare share = Robolectric.buildActivity(TwitterShare.class, tweet).setup().get();
		assertEquals("Reunion weekend http://a.io", ((EditText) share.findViewById(R.id.editTweet)).getText().toString());
		assertEquals("27/140", ((TextView) share.findViewById(R.id.textViewCharacterCount)).getText().toString());
	}

	@Test
	public void twitterOutOfReachShowsNoDataInPlaceOfTheLoginPage() {
		// Not signed in: the login page needs a request token, which can't be had from here.
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(TwitterShare.class, new Intent(app, TwitterShare.class)).setup();
		// The dialog only appears after background work, so checking right after setup would find
		// none.
		TestFeeds.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.noDataMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void declinedTwitterLoginLeavesTheShareScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit().putBoolean("Twitter_isAccessTokenAvailable", true).commit();
		TwitterShare share = Robolectric.buildActivity(TwitterShare.class, new Intent(app, TwitterShare.class)).setup().get();
		// Signing out opens the login page again; Twitter is stood in for by one that gives a request token.
		Field service = TwitterShare.class.getDeclaredField("oauthService");
		service.setAccessible(true);
		// Replacing the private field by reflection means getRequestToken returns a fixed token,
		// and any other call on the service returns the login URL string.
		service.set(share, Proxy.newProxyInstance(OAuthService.class.getClassLoader(), new Class<?>[] { OAuthService.class },
				(proxy, method, args) -> method.getName().equals("getRequestToken") ? new Token("request", "secret") : "http://localhost/login"));
		share.findViewById(R.id.textViewLogout).performClick();
		WebView login = (WebView) share.findViewById(R.id.webView);
		// The web view's client is only set once the request token has been handled, so the test
		// waits for it before driving the callback.
		TestFeeds.idleUntil(() -> shadowOf(login).getWebViewClient() != null);
		// Declining comes back to the callback without a verifier.
		shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "oauth://twitter?denied=request");
		// isFinishing is true once the activity has called finish(), which is how leaving the
		// screen is seen here.
		assertTrue(share.isFinishing());
	}

	@Test
	public void aTweetThatTwitterRefusesIsNotReportedAsPosted() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("u360prefs", Context.MODE_PRIVATE).edit().putBoolean("Twitter_isAccessTokenAvailable", true).commit();
		TwitterShare share = Robolectric.buildActivity(TwitterShare.class, new Intent(app, TwitterShare.class)
				.putExtra("ShareData.twitterMessage", "Reunion weekend")).setup().get();
		// The post goes through the stand-in server as a proxy, which answers it with 404.
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		System.setProperty("http.proxyHost", "localhost");
		// The proxy host and port must match where TestFeeds.serve listens, or the post never
		// reaches the server.
		System.setProperty("http.proxyPort", "8765");
		try {
			share.findViewById(R.id.btnTweet).performClick();
			// A progress dialog is up while the tweet is posted, so a latest dialog of another
			// kind means the post has finished.
			TestFeeds.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		} finally {
			// Clearing these in finally keeps later tests in the same JVM off the proxy even when
			// the click or the wait throws.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
		assertEquals(app.getString(R.string.noDataMessage), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
