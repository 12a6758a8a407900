/*
 * Parses the bundled templates.xml asset with TemplateListParser on a background thread. It
 * reports the outcome twice: as shared load state in EffectGroupManager and as a LoadStatus
 * message to the given Handler. Callers can read the public parser field once the message arrives.
 */
package vsin.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import common.vsin.log.Logger;
import common.vsin.managers.EffectGroupManager;
import common.vsin.status.LoadStatus;
import common.vsin.utils.xml.templates.TemplateListParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class XmlPatchesLoader extends AsyncTask {

	/**
	 * Checked only after the asset is opened; if already set, no parse runs and neither status is
	 * reported.
	 */
	public boolean cancelled = false;
	public TemplateListParser parser = null;

	private Handler onLoad = null;
	private Context context;

	public XmlPatchesLoader(Context context, Handler results) {
		super();
		this.context = context;
		onLoad = results;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		// The field is replaced before parsing, so after a failed run it holds this run's parser,
		// not an earlier result.
		parser = new TemplateListParser();
		InputStream in = null;
		try {

			in = context.getAssets().open("templates.xml");
			
			if (!cancelled) {
				Logger.debug("AT_XMLAndPatchesLoader");
				parser.parse(in);
				in.close();

				setResults(LoadStatus.SUCCESFULL);
				EffectGroupManager.setLoadState(LoadStatus.SUCCESFULL);
			}
			
		} catch (IOException e){
			// I/O failure maps to ER_INTERNET_CONNECTION even though the source is a local asset.
			// Configuration and SAX errors map to ER_INTERNAL_ERROR, and any other Throwable maps
			// to ER_SERVER_ERROR.
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_INTERNET_CONNECTION);
			setResults(LoadStatus.ER_INTERNET_CONNECTION);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_INTERNAL_ERROR);
			setResults(LoadStatus.ER_INTERNAL_ERROR);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_INTERNAL_ERROR);
			setResults(LoadStatus.ER_INTERNAL_ERROR);
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_INTERNAL_ERROR);
			setResults(LoadStatus.ER_INTERNAL_ERROR);
		} catch (SAXException e) {
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_INTERNAL_ERROR);
			setResults(LoadStatus.ER_INTERNAL_ERROR);
		} catch (Throwable e) {
			e.printStackTrace();
			EffectGroupManager.setLoadState(LoadStatus.ER_SERVER_ERROR);
			setResults(LoadStatus.ER_SERVER_ERROR);
		} finally { // also when cancelled or the parse fails
			if (in != null)
				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		return null;
	}
	
	/**
	 * Same Handler contract as the other loaders: one Message with the status as obj, skipped when
	 * the Handler or the status is null.
	 */
	private void setResults(LoadStatus status) {
		Message m = Message.obtain();
		m.obj = status;

		if (onLoad != null && status != null)
			onLoad.sendMessage(m);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Logger.debug("AT_XMLAndPatchesLoader");
	}
}
