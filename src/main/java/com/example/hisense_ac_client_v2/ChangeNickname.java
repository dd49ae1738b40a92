/*
 * Lets the user rename the current air conditioner. The EditText is prefilled from CurrentDev's
 * nickname and capped at 10 trimmed characters while typing. The finish button checks the text,
 * stores it in CurrentDev, sends it through IgrsInterface and hands it back to the caller under
 * the "nickname" extra.
 */
package com.example.hisense_ac_client_v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.hisense_ac_client_v2.igrs.IgrsInterface;
import com.example.hisense_ac_client_v2.util.CurrentDev;

public class ChangeNickname extends Activity{
	private Button changenickname_finish;
	private EditText new_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changenickname);
		changenickname_finish = (Button) findViewById(R.id.changenickname_finish);
		new_name = (EditText) findViewById(R.id.new_name);
		// 设置EditText中默认显示的名字
		new_name.setText(CurrentDev.getInstance().getNickName());
		// Applies the limit as text arrives: past 10 trimmed characters it warns and truncates.
		// The setText call re-enters this method, but the text is then at most 10 long, so the
		// second pass does nothing. Example: pasting "abcdefghijkl" leaves "abcdefghij".
		new_name.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				if (new_name.getText().toString().trim().length() > 10) {
					Toast toast = Toast.makeText(ChangeNickname.this,
							ChangeNickname.this
									.getResources().getString(
											R.string.nickname_too_long),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					
					toast.show();
					new_name.setText(new_name.getText().toString().trim().substring(0, 10));
					// setText puts the cursor back at the start, so this moves it to the end of
					// the truncated text.
					new_name.setSelection(new_name.getText().toString().trim().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
			
		});
		changenickname_finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The checks run in order: empty (whitespace-only counts as empty), then too long,
				// then no current device id. Each failure only shows a toast and keeps the screen
				// open.
				if(new_name.getText().toString().trim().length() == 0) {
					Toast toast = Toast.makeText(ChangeNickname.this,ChangeNickname.this
							.getResources().getString(R.string.input_new_nickname),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				if(new_name.getText().toString().trim().length() > 10) {
					Toast toast = Toast.makeText(ChangeNickname.this,
							ChangeNickname.this
									.getResources().getString(
											R.string.nickname_too_long),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					
					toast.show();
				}else{
					if(CurrentDev.getInstance().getId() == null) {
						Toast toast = Toast.makeText(ChangeNickname.this,
								ChangeNickname.this
										.getResources().getString(
												R.string.fail_setting),Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// The stored name is the raw text, not the trimmed text the checks measured,
					// so surrounding spaces are kept.
					String name = new_name.getText().toString();
					CurrentDev.getInstance().setNickName(name);// 设置现在空调的名字
					IgrsInterface.getInstance().changeCurNickname(name);
					Intent data = new Intent();
                    data.putExtra("nickname", name);
                    // The caller must test for result code 1 before it reads the "nickname" extra.
                    ChangeNickname.this.setResult(1, data);
					ChangeNickname.this.finish();
				}
				
			}
				
		});
	}

}
