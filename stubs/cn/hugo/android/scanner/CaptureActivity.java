package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera QR code scanner, which needs a device: the text the camera would read
 * is typed into a field, and the button finishes with it as a scan result (code 3, extras
 * "callBack" from the starting intent and "qrMsg").
 */
public class CaptureActivity extends Activity {

	private static final int RESULT_SCANNED = 3;

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setHint("二维码内容");
		Button scanButton = new Button(this);
		scanButton.setText("扫描");
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent data = new Intent();
				data.putExtra("callBack", getIntent().getStringExtra("callBack"));
				data.putExtra("qrMsg", codeText.getText().toString());
				setResult(RESULT_SCANNED, data);
				finish();
			}
		});
		layout.addView(codeText);
		layout.addView(scanButton);
		setContentView(layout);
	}
}
