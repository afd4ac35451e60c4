/*
 * A title-less dialog, flagged full screen, that shows a message, a list of download statuses and
 * an exit button from the dialog_download layout. Its views are looked up in onCreate, so
 * setAdapter, setMessage and getExitButton only reach real views once the dialog has been created;
 * before that those fields are null.
 */
package com.pelmebex.moment.camera.ExtendComponent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.moment.R;

public class DownloadDialog extends Dialog {
	private ListView downloadStatusList;
	private TextView titleView;
	private TextView messageView;
	private ImageButton exitButton;
	private Context context;
	private Window window = null;
	
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public ImageButton getExitButton() {
		return exitButton;
	}

	public void setAdapter(ListAdapter adapter) {
		downloadStatusList.setAdapter(adapter);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this call stays
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dialog_download);
		
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		downloadStatusList = (ListView)findViewById(R.id.downloadStatus);
		exitButton = (ImageButton) findViewById(R.id.exit);
		
		window = this.getWindow();
	        
		window.setWindowAnimations(R.style.HoverDialogAnim);
		// The attributes are edited and then written back with setAttributes; the dimension
		// resources come back in pixels and are truncated to int.
		WindowManager.LayoutParams wl =window.getAttributes();
		wl.width = (int) (context.getResources().getDimension(R.dimen.imgdialog_download_width));
		wl.height = (int) (context.getResources().getDimension(R.dimen.imgdialog_download_height));
	    // A dim amount of zero leaves whatever is behind the dialog at full brightness.
	    wl.dimAmount = 0.0f;
	    window.setAttributes(wl);
	}
}
