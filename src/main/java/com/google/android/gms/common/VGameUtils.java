/*
 * Static helpers for the games layer. init stores a Context, then creates the shared instance and
 * the SQLite helper; the toast helpers and getSqliteInstance rely on that state. The toasts
 * inflate one layout and fill it either from cached achievements or from a Player, loading images
 * with Glide. doProcess sends one request on a background thread: it merges the client's and the
 * request's parameters, posts them as URL-encoded JSON to a server address that manifest meta-data
 * can override, and returns a Status and the response body through res.setStatus.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.R;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.ui.VImageViewRounded;
import com.google.android.gms.games.ui.activities.CircularProgressBar;
import com.google.android.gms.games.ui.adapters.CircleTransform;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class VGameUtils {

	public static final String KEY_PREFS = "VGMS";
	/**
	 * Default endpoint. serverUrl keeps its path from /api/ onward and may replace the part before
	 * it.
	 */
	public static final String serverURL = "https://games.example/api/gsReq.php";
	/**
	 * Application meta-data key read by serverUrl.
	 */
	public static final String SERVER_META_STRING = "com.google.android.gms.games.SERVER_URL";

	/**
	 * Process-wide state set by init. mContext must be non-null before the helper can be created
	 * or any toast view can be inflated.
	 */
	private static VSqliteHelper sqliteHelper;
	private static VGameUtils mInstance = null;
	private static Context mContext = null;

	/**
	 * Call this before the other helpers. The context is stored first because getSqliteInstance
	 * creates the helper only when mContext is set.
	 */
	public static void init(Context mcontext) {
		mContext = mcontext;
		getinstance();
		getSqliteInstance();
	}

	/**
	 * Looks up the achievement by ID, ignoring case, in the cached list. The action then picks the
	 * toast: "unlockach" shows the unlocked view and "incach" shows the progress view. Any other
	 * action shows nothing.
	 */
	public static void showUnlockedToast(String achievementId, String action) {
		Achievement achevement = null;
		AchievementBuffer buffer = VGameUtils.getSqliteInstance()
				.getAllAchievements();
		Iterator<Achievement> itr = buffer.iterator();
		// The loop does not stop at a match, so if IDs repeat the last match wins.
		while (itr.hasNext()) {
			Achievement ach = itr.next();
			if (ach.getAchievementId().equalsIgnoreCase(achievementId)) {
				achevement = ach;
			}
		}

		// Any exception while inflating or filling the layout is printed and no toast appears.
		try {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.n_vg_custom_achiev_toast,
					null);
			FrameLayout unlock_toast_layout = (FrameLayout) layout
					.findViewById(R.id.unlock_toast_layout);
			FrameLayout increment_toast_layout = (FrameLayout) layout
					.findViewById(R.id.incremental_toast_layout);

			VImageViewRounded playerImage = (VImageViewRounded) layout
					.findViewById(R.id.n_vg_id_player_image);
			TextView acehstatus = (TextView) layout
					.findViewById(R.id.n_vg_id_achev_status);
			TextView achname = (TextView) layout
					.findViewById(R.id.n_vg_id_achev_text);

			CircularProgressBar progress = (CircularProgressBar) layout
					.findViewById(R.id.n_vg_id_increment_progress);

			TextView increstatus = (TextView) layout
					.findViewById(R.id.n_vg_id_increment_text);
			TextView increAchname = (TextView) layout
					.findViewById(R.id.n_vg_id_ach_name);

			TextView progressCount = (TextView) layout
					.findViewById(R.id.progress);

			RelativeLayout progressLayout = (RelativeLayout) layout
					.findViewById(R.id.progressLayout);

			// The unlock and login toasts share this image styling: a white 5-pixel border and a
			// black shadow.
			playerImage.setBorderColor(Color.WHITE);
			playerImage.setBorderWidth(5);
			playerImage.setShadowRadius(5f);
			playerImage.setShadowColor(Color.BLACK);

			if (action.equalsIgnoreCase("unlockach")) {
				unlock_toast_layout.setVisibility(View.VISIBLE);
				increment_toast_layout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);

				// The toast appears only for a cached achievement with a nonzero state. State 0,
				// or no match, shows nothing.
				if (achevement != null
						&& achevement.getState() != 0) {
					acehstatus.setText("Achievement unlocked");
					achname.setText(achevement.getName());
					try {
						VGameUtils.loadImages(
								achevement.getUnlockedImageUrl(), playerImage,
								mContext, R.drawable.user_default_icon);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast toast = new Toast(mContext);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.setView(layout);
					toast.show();

				}

			} else if (action.equalsIgnoreCase("incach")) {

				System.out.println("avatar: progressss toast:::"
						+ achevement.getCurrentSteps() + ":::"
						+ achevement.getTotalSteps());

				unlock_toast_layout.setVisibility(View.GONE);
				increment_toast_layout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.VISIBLE);
				progressCount.setVisibility(View.VISIBLE);

				if (achevement != null) {
					increstatus.setText("Progress incremented");
					increAchname.setText(achevement.getName());

					// Integer division rounds the percentage down: 3 of 8 steps gives 300 / 8 =
					// 37. A total of 0 throws ArithmeticException; the error is printed and the
					// bar shows 0%.
					int progressss = 0;
					try {
						int currSteps = achevement.getCurrentSteps();
						int totSteps = achevement.getTotalSteps();
						progressss = (currSteps * 100) / totSteps;
					} catch (Exception e) {
						e.printStackTrace();
					}

					progress.setProgressColor(Color.parseColor("#06afcf"));
					progress.setProgressWidth((7));
					progressCount.setText(progressss + "%");
					progressCount.setTextColor(Color.parseColor("#06afcf"));
					progress.setProgress(progressss);
					progress.setTextColor(Color.parseColor("#06afcf"));
					progress.useRoundedCorners(false);
					Toast toast = new Toast(mContext);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.setView(layout);
					toast.show();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the unlock section of the achievement toast to greet the player by display name and
	 * icon. A null player shows nothing.
	 */
	public static void showLoginSuccessToast(Player player) {

		if (player != null) {
			try {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(
						R.layout.n_vg_custom_achiev_toast, null);
				FrameLayout unlock_toast_layout = (FrameLayout) layout
						.findViewById(R.id.unlock_toast_layout);
				FrameLayout increment_toast_layout = (FrameLayout) layout
						.findViewById(R.id.incremental_toast_layout);

				VImageViewRounded playerImage = (VImageViewRounded) layout
						.findViewById(R.id.n_vg_id_player_image);
				TextView acehstatus = (TextView) layout
						.findViewById(R.id.n_vg_id_achev_status);
				TextView achname = (TextView) layout
						.findViewById(R.id.n_vg_id_achev_text);

				increment_toast_layout.setVisibility(View.GONE);
				unlock_toast_layout.setVisibility(View.VISIBLE);

				playerImage.setBorderColor(Color.WHITE);
				playerImage.setBorderWidth(5);
				playerImage.setShadowRadius(5f);
				playerImage.setShadowColor(Color.BLACK);

				acehstatus.setText("Welcome!");
				achname.setText(player.getDisplayName());

				try {
					VGameUtils.loadImages(player.getIconImageUrl(),
							playerImage, mContext, R.drawable.user_default_icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (Build.VERSION.SDK_INT > 12) {

				}
				Toast toast = new Toast(mContext);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.setView(layout);
				toast.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Treats timestamp as seconds since the epoch and adds the default zone's offset at that
	 * instant, then formats the result in UTC as yyyy-MM-dd, which gives the local date. Example:
	 * 84600 in a +05:30 zone is 84,600,000 + 19,800,000 ms, which formats as 1970-01-02 instead of
	 * 1970-01-01. On any exception the result is an empty string.
	 */
	public static String getDateCurrentTimeZone(long timestamp) {
		try {
			Calendar calendar = Calendar.getInstance();
			TimeZone tz = TimeZone.getDefault();
			calendar.setTimeInMillis(timestamp * 1000);
			calendar.add(Calendar.MILLISECOND,
					tz.getOffset(calendar.getTimeInMillis()));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The offset is added above, so the formatter adds none.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The address a request goes to. The host's application meta-data SERVER_URL (for example
	 * http://127.0.0.1:8080) takes the place of the scheme and host of the address the code names;
	 * without it the named address is used as it is.
	 */
	public static String serverUrl(Context context, String url) {
		try {
			// If the package lookup fails, the error is printed and the URL is returned unchanged.
			Bundle meta = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String host = meta != null ? meta.getString(SERVER_META_STRING) : null;
			if (host != null && !host.equals("")) {
				// Only the text from the first /api/ is kept after the host. A URL with no /api/
				// makes indexOf return -1 and substring throw; the catch then returns the URL
				// unchanged.
				return host + url.substring(url.indexOf("/api/"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Lazily creates the one shared instance. Callers need it because doProcess is an instance
	 * method.
	 */
	public static VGameUtils getinstance() {

		if (mInstance == null)
			mInstance = new VGameUtils();

		return mInstance;
	}

	/**
	 * Creates the helper on the first call made after mContext is set. Before init this returns
	 * null.
	 */
	public static VSqliteHelper getSqliteInstance() {
		System.out.println("connnnnnnnsqlllll:: ");
		if (sqliteHelper == null && mContext != null) {
			System.out.println("connnnnnnn:: insideeeee");
			sqliteHelper = new VSqliteHelper(mContext);
		}

		return sqliteHelper;
	}

	/**
	 * Loads the URL cropped to a circle. A null or empty URL, or an exception while starting the
	 * load, shows user_default_icon instead.
	 */
	public static void loadCircularImage(String url, ImageView view,
			Context context) {

		try {
			if (url != null && !url.equalsIgnoreCase("")) {
				Glide.with(context).load(url)
						.transform(new CircleTransform(context)).into(view);
			} else {
				view.setImageResource(R.drawable.user_default_icon);
			}
		} catch (Exception ed) {
			view.setImageResource(R.drawable.user_default_icon);
			ed.printStackTrace();
		}

	}

	/**
	 * Only URLs starting with "http" are fetched, with defaultimgres as placeholder and error
	 * image and full disk caching. An empty or other URL sets user_default_icon directly. A null
	 * URL throws at equalsIgnoreCase; the error is printed and the view is left as it was.
	 */
	public static void loadImages(final String url, final ImageView imageView,
			Context act, int defaultimgres) {
		try {

			if (!url.equalsIgnoreCase("") && url.startsWith("http")) {
				try {
					Glide.with(act).load(url).error(defaultimgres)
							.dontAnimate().placeholder(defaultimgres)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imageView.setImageResource(R.drawable.user_default_icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same URL rules as the overload above. It loads through the application context
	 * with a cross-fade, and has no placeholder or error image.
	 */
	public static void loadImages(final String url, final ImageView imageView,
			Context act) {
		try {

			if (!url.equalsIgnoreCase("") && url.startsWith("http")) {
				try {
					Glide.with(act.getApplicationContext()).load(url)
							.crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imageView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				imageView.setImageResource(R.drawable.user_default_icon);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns at once. The request runs on a new thread, and its result reaches the caller only
	 * through res.setStatus, which is called on that thread. If either argument is null, nothing
	 * happens and no callback is made.
	 */
	public <T> void doProcess(final GoogleApiClient googleApiClient,
			final Games.BaseGamesApiMethodImpl<T> res) {
		if (res != null && googleApiClient != null) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Status requestStatus = null;
					String responseData = "";

					// When offline, the request fails at once with status code 6 and an empty
					// body, and no HTTP request is made.
					if (!VGameUtils.isOnline(googleApiClient.getContext())) {
						requestStatus = GamesStatusCodes.createStatusInstance(6);
					} else {
						System.out
								.println("tbmmmmmmmm dooo procccccccccc reqqqqqqqqqqq "
										+ googleApiClient);
						HashMap<String, Object> paramslist = new HashMap<String, Object>();
						// The request's parameters are added after the client's initial ones, so
						// on a shared key the request's value wins.
						paramslist.putAll(googleApiClient.getInitialParams());
						paramslist.putAll(res.getServerparams());
						try {
							URL url;

							try {
								url = new URL(serverUrl(googleApiClient.getContext(), serverURL));
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								// Both the connect and read steps give up after 15 seconds. The
								// error is caught below and reported as status 6.
								conn.setReadTimeout(15000);
								conn.setConnectTimeout(15000);
								conn.setRequestMethod("POST");
								conn.setDoInput(true);
								conn.setDoOutput(true);

								// The body must be written and the stream closed before
								// getResponseCode, which sends the request and waits for the
								// reply.
								OutputStream os = conn.getOutputStream();
								BufferedWriter writer = new BufferedWriter(
										new OutputStreamWriter(os, "UTF-8"));
								writer.write(VGameUtils
										.getPostDataString(paramslist));
								writer.flush();
								writer.close();
								os.close();
								int responseCode = 0;
								responseCode = conn.getResponseCode();
								System.out
										.println("pppppppppppp resppcodee:::"
												+ responseCode);

								// Only HTTP 200 counts as success. Any other code, an I/O error or
								// a read failure reports status 6 and leaves the body empty.
								if (responseCode == HttpURLConnection.HTTP_OK) {
									try {
										BufferedReader in = new BufferedReader(
												new InputStreamReader(conn
														.getInputStream()));
										StringBuffer sb = new StringBuffer("");
										String line = "";
										// The response's lines are joined, so a JSON reply may
										// span several lines.
										while ((line = in.readLine()) != null) {
											sb.append(line);
										}

										in.close();
										System.out
												.println("pppppppppppp respp:::"
														+ sb);
										responseData = sb.toString();
										requestStatus = GamesStatusCodes
												.createStatusInstance(GamesStatusCodes.STATUS_OK);
									} catch (Exception e) {
										e.printStackTrace();
										requestStatus = GamesStatusCodes
												.createStatusInstance(6);
									}

								} else {
									requestStatus = GamesStatusCodes
											.createStatusInstance(6);
								}
							} catch (Exception e) {
								e.printStackTrace();
								requestStatus = GamesStatusCodes
										.createStatusInstance(6);
							}

						} catch (Throwable e) {
							throw e;
						}

					}

					// Reached on the offline, success and caught-failure paths alike, so each of
					// those reports exactly once.
					res.setStatus(requestStatus, responseData);
				}
			});
			thread.start();
		}
	}

	/**
	 * Grants held by either the calling process or this one both count.
	 */
	public static boolean checkPermissionGranted(String permission,
			Context context) {
		if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when an active network exists. The lookup runs if INTERNET is granted or
	 * ACCESS_NETWORK_STATE is not. With INTERNET missing and ACCESS_NETWORK_STATE granted, it
	 * returns false without checking. Any exception during the lookup also gives false.
	 */
	public static boolean isOnline(Context context) {
		boolean isConnected = false;
		try {
			String CONNECTIVITY_SERVICE = Context.CONNECTIVITY_SERVICE;
			String INTERNET = "android.permission.INTERNET";
			String ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
			if (checkPermissionGranted(INTERNET, context)
					|| !checkPermissionGranted(ACCESS_NETWORK_STATE, context)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
				isConnected = (ni != null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isConnected;
	}

	/**
	 * Builds a form body with one field, params, holding the map as URL-encoded JSON: {a=1}
	 * becomes params=%7B%22a%22%3A1%7D. Key order follows the HashMap. If put fails, the error is
	 * logged and the remaining entries are left out.
	 */
	public static String getPostDataString(HashMap<String, Object> params)
			throws UnsupportedEncodingException {

		JSONObject jsonParameter = new JSONObject();

		try {

			for (Map.Entry<String, Object> entry : params.entrySet()) {

				jsonParameter.put(entry.getKey(), entry.getValue());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// URLEncoder in UTF-8 also turns spaces into "+", so the server must decode the params
		// field as form data before parsing the JSON.
		String finalstr = "params=" + URLEncoder.encode(jsonParameter.toString(), "UTF-8");
		System.out.println("pppppppppppp post:::" + finalstr);
		return finalstr;
	}

}
