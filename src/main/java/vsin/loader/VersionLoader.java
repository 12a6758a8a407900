/*
 * Downloads the remote settings XML, choosing the pro or standard URL by FeatureFlags.proVersion,
 * and caches it in internal storage. It then parses the file with SettingsXmlParser and copies the
 * values into public fields. Callers read those fields after the LoadStatus message arrives on the
 * Handler passed in, and the fields keep their defaults when the load fails. Teaser titles fall
 * back to a bundled titles.xml asset when the settings carry none.
 */
package vsin.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import common.vsin.cache.CacheEntry;
import common.vsin.cache.CacheStore;
import common.vsin.log.Logger;
import common.vsin.server.ServerException;
import common.vsin.status.LoadStatus;
import common.vsin.utils.http.HttpHelper;
import common.vsin.utils.http.HttpResult;
import common.vsin.utils.storage.InternalStorageUtils;
import common.vsin.utils.xml.SettingsXmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import vsin.settings.FeatureFlags;

public final class VersionLoader extends AsyncTask {

	private Handler onLoad = null;
	/**
	 * Read only once, at the start of doInBackground, so cancelLoad has effect only if it runs
	 * before the task starts; in that case no status message is sent at all.
	 */
	private boolean cancelled = false;
	private HttpHelper downloader = null;

	/**
	 * The defaults below stay in place unless the whole download and parse succeeds, since the
	 * fields are assigned only after that step.
	 */
	public int minVersion = 0;
	public boolean adsDisabled = false;
	public double teaserProbability = 0.5;
	public boolean enabled = true;
	public String cartoonEffects = null;
	public boolean hasTeaser = false;
	public boolean animated = true;
	public boolean cartooned = false;
	public boolean autoCrop = true;
	private Context context = null;
	public Map titles = new HashMap();

	public VersionLoader(Context context, Handler results) {
		super();
		this.context = context;
		onLoad = results;
	}

	/**
	 * Cancel performing task
	 */
	public final void cancelLoad() {
		cancelled = true;
		if (downloader != null)
			downloader.warmUp();
	}

	@Override
	protected final Object doInBackground(Object... params) {

		if (!cancelled) {
			// Each run that passes the cancel check ends in one setResults call. Number-format
			// failures, parser configuration failures and ServerException give ER_SERVER_ERROR,
			// I/O failures give ER_INTERNET_CONNECTION, and anything else gives ER_INTERNAL_ERROR.
			try {
				Logger.debug("AT_Version");

				String urlString;
				if (FeatureFlags.proVersion) {
					urlString = "http://config.example/settings/pro_android.xml";
				} else {
					urlString = "http://config.example/settings/lab/androidConf.xml";
				}
				
				// Cached GET: reuses the stored file when the server version is not newer
				Context ctx = context;
				HttpResult response;
				load: {
					if (ctx == null) {
						Logger.error("MyCacheHttpRequest", "PerformGet: context = null");
						response = null;
					} else {
						// The random query value ranges from 0 to 99999 (a Math.random() of
						// 0.12345 gives 12345), so each request URL differs while the cache record
						// stays keyed by the bare urlString.
						String checkUrl = urlString + "?t=" + (int) (Math.random() * 100000.0);
						CacheStore.removeMissingFiles(ctx);
						CacheEntry cached = CacheStore.getRecord(ctx, urlString);
						HttpHelper helper;
						String fileName;
						if (cached != null) {
							helper = new HttpHelper();
							HttpResult check = helper.head(checkUrl);
							// A missing HEAD response leaves response null, which is reported
							// below as ER_INTERNET_CONNECTION.
							if (check == null) {
								response = null;
								break load;
							}
							// Equal times count as fresh: a server lastModified of 1000 against a
							// cached 1000 reuses the stored file without a GET.
							if (check.lastModified <= cached.lastModified) {
								response = new HttpResult(cached.fileName, true);
								break load;
							}
							fileName = cached.fileName;
						} else {
							fileName = CacheStore.getFreeFilename(ctx, "xml");
							helper = null;
						}
						String getUrl = urlString + "?t=" + (int) (Math.random() * 100000.0);
						response = (helper == null ? new HttpHelper() : helper).get(getUrl);
						if (response != null && response.success) {
							// On a successful write the body is dropped and text holds the file
							// name, so the reader below opens the file; if the write fails, the
							// body stays in memory and is read from there.
							if (InternalStorageUtils.writeFile(ctx, fileName, response.body)) {
								response.body = null;
								response.cached = true;
								response.text = fileName;
								CacheStore.addRecord(ctx, urlString, fileName, response.lastModified, "xml");
							} else {
								response.cached = false;
							}
						} else {
							response = null;
						}
					}
				}
				
				// A null response raises IOException (ER_INTERNET_CONNECTION); a response with
				// success set but a status other than 200 raises ServerException
				// (ER_SERVER_ERROR).
				if (response != null && response.success) {
					if (response.statusCode != HttpURLConnection.HTTP_OK) {
						String status = "status code = " + response.statusCode;
						Logger.debug("AT_Version");
						throw new ServerException();
					}
				} else {
					throw new IOException(
							"error while connecting to templates.xml.zip");
				}

				Logger.debug("AT_Version");

				InputStream stream;
				if (response.cached) {
					stream = InternalStorageUtils.openInputStream(context, response.text);
				} else {
					stream = new ByteArrayInputStream(response.body);
				}
				
				byte[] buffer = new byte[1000];
				// bytes are decoded once at the end, so no character is split between two reads
				ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();

				int count;
				Logger.debug("AT_Version");
				while ((count = stream.read(buffer)) >= 0) {
					responseBytes.write(buffer, 0, count);
				}
				stream.close();

				// ByteArrayOutputStream.toString decodes with the platform default charset.
				String incommingData = responseBytes.toString();
				Logger.debug("AT_Version");

				SettingsXmlParser settings = new SettingsXmlParser();
				settings.parse(context, incommingData);

				Logger.debug("AT_Version");

				minVersion = settings.minVersion;
				adsDisabled = settings.adsDisabled;
				teaserProbability = settings.teaserProbability;
				enabled = settings.checkLicense;
				cartoonEffects = settings.cartoonEffects;
				hasTeaser = settings.hasTeaser;
				animated = settings.animated;
				cartooned = settings.cartooned;
				autoCrop = settings.autoCrop;
				titles = settings.teaserTitles;

				// A title map that is absent or empty in the server settings is replaced by titles
				// parsed from the titles.xml asset, read in one read sized by available().
				if (titles == null || titles.isEmpty()) {
					titles = null;

					InputStream isTitles = context.getAssets().open(
							"titles.xml");
					byte[] titlesBuffer = new byte[isTitles.available()];
					isTitles.read(titlesBuffer);
					isTitles.close();

					SettingsXmlParser titlesParser = new SettingsXmlParser((byte) 0);
					titlesParser.parse(context, new String(titlesBuffer));

					titles = titlesParser.teaserTitles;
				}

				setResults(LoadStatus.SUCCESFULL);

			} catch (NumberFormatException e) {
				e.printStackTrace();
				setResults(LoadStatus.ER_SERVER_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				setResults(LoadStatus.ER_INTERNET_CONNECTION);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				setResults(LoadStatus.ER_SERVER_ERROR);
			} catch (ServerException e) {
				e.printStackTrace();
				setResults(LoadStatus.ER_SERVER_ERROR);
			} catch (Exception e) {
				setResults(LoadStatus.ER_INTERNAL_ERROR);
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Sends one Message carrying the status to the Handler from the background thread; nothing is
	 * sent when the Handler or the status is null.
	 */
	private void setResults(LoadStatus res) {
		Message m = Message.obtain();
		m.obj = res;
		if (onLoad != null && res != null)
			onLoad.sendMessage(m);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Logger.debug("AT_Version");

	}
}
