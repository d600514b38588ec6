/*
 * Language picker: each of two buttons sets the language state in Common and then opens
 * ActivitySearch.
 */
package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityLanguage extends Activity
{
	private Button			buttonEnglish;
	private Button			buttonSpanish;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		initialization();
	}

	private void initialization()
	{

		buttonEnglish = findViewById(R.id.buttonEnglish);
		buttonEnglish.setOnClickListener(clickListener);

		buttonSpanish = findViewById(R.id.buttonSpanish);
		buttonSpanish.setOnClickListener(clickListener);

	}

	private View.OnClickListener	clickListener	= new View.OnClickListener()
											{
												@Override
												public void onClick(View view)
												{
													// English goes through Common.initializeLanguageURL,
													// while Spanish only sets Common.lang to "es_ES".
													if (view.getId() == R.id.buttonEnglish)
														Common.initializeLanguageURL();
													else if (view.getId() == R.id.buttonSpanish)
														Common.lang = "es_ES";
													// This screen is not finished, so it stays on the
													// back stack under the search screen.
													startActivity(new Intent(ActivityLanguage.this, ActivitySearch.class));
												}
											};
}
