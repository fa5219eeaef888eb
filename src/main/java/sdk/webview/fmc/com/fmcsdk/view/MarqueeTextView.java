/*
 * Makes a TextView report itself as focused at all times, so marquee scrolling keeps running while
 * another view holds real input focus. The constructors only pass through to TextView.
 */
package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug.ExportedProperty;
import android.widget.TextView;

/**
 * 可滚动的TextView
 */
public class MarqueeTextView extends TextView {
	
	
	public MarqueeTextView(Context context) {
		super(context);
	}
	
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	@ExportedProperty(category = "focus")
	public boolean isFocused() {
		// 始终视为获得焦点，使跑马灯持续滚动
		return true;
	}
}
