/*
 * Menu screen with two buttons that both open TypeGridActivity, differing only in the EXTRA_TYPE
 * value: joke or image. The activity is the click listener for both and dispatches on the view id.
 */
package com.veldelin.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldelin.image.christmas.R;
import com.veldelin.image.net.Links;

public class VeldeLinDaoActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "VeldeLinDaoActivity";

	Links mLinks = new Links();
	private View mJokeBtn;
	private View mPictureBtn;
	
 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.main);
     
     mJokeBtn = findViewById(R.id.button_joke);
     mPictureBtn = findViewById(R.id.button_picture);
     
     mJokeBtn.setOnClickListener(this);
     mPictureBtn.setOnClickListener(this);
    
 }
@Override
public void onClick(View v) {
		// Other ids do nothing; this activity is not finished, so back returns here from the grid.
		switch (v.getId()) {
		case R.id.button_joke:{
			Intent intent = new Intent(this, TypeGridActivity.class);
			intent.putExtra(TypeListActivity.EXTRA_TYPE,
					TypeListActivity.TYPE_JOKE);
			startActivity(intent);			
			break;
		}
		case R.id.button_picture:{
			Intent intent = new Intent(this, TypeGridActivity.class);
			intent.putExtra(TypeListActivity.EXTRA_TYPE,
					TypeListActivity.TYPE_IMAGE);
			startActivity(intent);			
		break;
		}
		default:
			break;
		}
}
 
}
