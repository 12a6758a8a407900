/*
 * Shows a help screen as HTML in a WebView, built from the string array R.array.FAQ_array.
 * onCreate picks one of two builders by LocaleSettings.language: codes in asianLanguages get plain
 * question headings, and every other value, null included, gets bold headings. Both builders use
 * the same header and line-break helpers, and the finished markup is loaded straight into the
 * view.
 */
package vsin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.quweizhaopian.R;

import common.vsin.LocaleSettings;
import common.vsin.log.Logger;
import vsin.utils.activity.ActivityUtils;

import java.util.HashSet;
import java.util.Set;

public class A_FAQ extends Activity
{  
	private static final Set europeanLanguages = new HashSet();
	
	/**
	 * Checked in onCreate; only these codes are sent to buildPlainFaq.
	 */
	private static final Set asianLanguages = new HashSet();
	
	static {

		europeanLanguages.add("en");
		europeanLanguages.add("ru");
		europeanLanguages.add("it");
		europeanLanguages.add("de");
		europeanLanguages.add("fr");
		europeanLanguages.add("sp");
		
		//Languages that get the FAQ without bold headings
		asianLanguages.add("ko");
		asianLanguages.add("ja");
		asianLanguages.add("zh");
	}
  
    /**
     * Expects at least 12 entries: [0] title, [1] italic subtitle, [2..9] four heading and answer
     * pairs, [10] link text, [11] trailing text. If reading or indexing the array throws, the
     * error is logged and the HTML built up to that point is returned, which may be "".
     */
    private String buildPlainFaq(String language) {  
  
        String faqText = "";  
          
        try {  
            final String[] faq = getResources().getStringArray(R.array.FAQ_array);  
              
			faqText = appendHTMLHeader(faqText, language);
			faqText = faqText + "<body>";
			faqText = faqText + "<big><big>" + faq[0] + "</big></big>";
			faqText = appendLineBreaks(faqText, 1);
			faqText = faqText + "<i>" + faq[1] + "</i>";

			// Takes the pairs two at a time: i = 2, 4, 6, 8 adds faq[2]/faq[3] through
			// faq[8]/faq[9], with two breaks before each heading and one between heading and
			// answer; i = 10 ends the loop.
			int i = 2;
			while (i < 10) {
				faqText = appendLineBreaks(faqText, 2);
				faqText = faqText + faq[i];
				faqText = appendLineBreaks(faqText, 1);
				faqText = faqText + faq[i + 1];
				i = i + 2;
			}
			faqText = faqText + "<a href=\"http://feedback.example\">" + faq[10] + "</a>";
			faqText = faqText + faq[11];
			faqText = faqText + "</body></html>";
        }  
        catch (Exception e) {  
            Logger.error(tag, "GetFAQTextForEuropean : error in creating faq");
        }  

        return faqText;
    }  

	/**
	 * With a non-empty language it returns only the opening tag with a lang attribute, dropping
	 * the passed text; with null or "" it appends a bare html tag. Both builders pass "", so the
	 * result is the same either way.
	 */
	private String appendHTMLHeader(String faqText, String language) {
		if(language != null && language.equals("") == false) {
				faqText = "" + "<html lang=\"" + language + "\">";
		}
		else {
			faqText = faqText + "<html>";
		}
		return faqText;
	}

	/**
	 * Appends numBreak br tags, so ("a", 2) gives "a<br><br>"; null text stays null and a zero or
	 * negative count adds nothing.
	 */
	private static String appendLineBreaks(String text, int numBreak) {
		if (text == null) {
			text = null;
		} else {
			while (numBreak > 0) {
				text = text + "<br>";
				numBreak--;
			}
		}
		return text;
	}

	/**
	 * Same layout as buildPlainFaq, but the title and each heading are bold. It needs only 11
	 * entries because it ends with a period after the link text instead of faq[11].
	 */
	private String buildBoldFaq(String language) {  
  
        String faqText = "";  
          
        try {  
            final String[] faq = getResources().getStringArray(R.array.FAQ_array);  
              
			faqText = appendHTMLHeader(faqText, language);
			faqText = faqText + "<body>";
			faqText = faqText + "<b><big><big>" + faq[0] + "</big></big></b>";
			faqText = appendLineBreaks(faqText, 1);
			faqText = faqText + "<i>" + faq[1] + "</i>";

			int i = 2;
			while (i < 10) {
				faqText = appendLineBreaks(faqText, 2);
				faqText = faqText + "<b>" + faq[i] + "</b>";
				faqText = appendLineBreaks(faqText, 1);
				faqText = faqText + faq[i + 1];
				i = i + 2;
			}
			faqText = faqText + "<a href=\"http://feedback.example\">" + faq[10] + "</a>.</body></html>";
		}  
        catch (Exception e) {  
            Logger.error(tag, "GetFAQTextForEuropean : error in creating faq");
        }  

        return faqText;
    }  
      
    public void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			ActivityUtils.restoreState();
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.faq);
        ActivityUtils.setTitle(this, getString(R.string.menu_faq));
		final String msg = "lang = " + LocaleSettings.language;
        Logger.debug(tag);
		
		String htmlText = "";
		
		// A null language, or any code not in asianLanguages, falls through to the bold version.
		if (asianLanguages.contains(LocaleSettings.language)) {
			htmlText = buildPlainFaq(LocaleSettings.language);
		} else {
			htmlText = buildBoldFaq(LocaleSettings.language);
		}
		
        WebView webView = (WebView)this.findViewById(R.id.webView1); 
        // A null base URL and a null MIME type load the string directly as text/html, decoded as
        // UTF-8.
        webView.loadDataWithBaseURL(null, htmlText, null, "utf-8", null);
    }  
	
    
    public void onSaveInstanceState(Bundle outState)  
    {
        Logger.debug(tag);
        getApplicationContext();
        // Pairs with the restoreState call in onCreate, which runs only when a saved bundle comes
        // back.
        ActivityUtils.saveState();
        super.onSaveInstanceState(outState);  
    }  

	private final static String tag = "A_FAQ";  
}
