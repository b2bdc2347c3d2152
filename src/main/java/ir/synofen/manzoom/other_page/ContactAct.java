/*
 * Lets the user send a typed message with a title and body to the server, and reports the outcome.
 * onCreate builds the white custom action bar, fills the type spinner and wires submit to a POST
 * request whose reply comes back through the Callback methods. handleJSON shows any server message
 * and, on success, thanks the user and clears the form, while onFailRequest passes recovery to
 * WaitingHandler.
 */
package ir.synofen.manzoom.other_page;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.MainActivity;
import ir.synofen.manzoom.R;
import ir.synofen.manzoom.dialog.OkDialog;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;
import ir.synofen.manzoom.tasks.WaitingHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAct extends MainActivity implements Callback{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
		setContentView(R.layout.contact);

			 
		actionBar = getSupportActionBar();
		actionBar.setTitle("تماس با ما");
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		
        actionBarLayout = LayoutInflater.from(this).inflate(R.layout.white_action_bar, null);
        
        
        actionBarLayout.findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
            	finish();
			}
        	
        });
        
        
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        
		
		Toolbar parent =(Toolbar) actionBarLayout.getParent();
		parent.setContentInsetsAbsolute(0,0);

		TextView title = (TextView) (actionBarLayout.findViewById(R.id.action_bar_title));
		title.setText("تماس با ما");
		
		
		final Spinner typeSelect = (Spinner)findViewById(R.id.typeSelect);
		
		// Position 0 is a prompt, not a real type; the selected position, not its text, is what
		// gets sent.
		String[] typeList = new String[]{"نوع پیام","پیشنهاد","انتقاد","نظر","سفارش تبلیغات"};
		
		ArrayAdapter<String> selectAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item,typeList);
		
		typeSelect.setAdapter(selectAdapter);
		 
		// The image beside the spinner opens its drop-down by simulating a click on the spinner.
		findViewById(R.id.spinner_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				typeSelect.performClick();
			}
		});


		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                String title = ((EditText) findViewById(R.id.title)).getText().toString();
                String body = ((EditText) findViewById(R.id.body)).getText().toString();


                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Fields are read at click time and nothing is checked locally; with the prompt
                // still selected, sug_type goes out as "0".
                nameValuePairs.add(new BasicNameValuePair("sug_type",""+typeSelect.getSelectedItemPosition()));
                nameValuePairs.add(new BasicNameValuePair("title",""+title));
                nameValuePairs.add(new BasicNameValuePair("body", "" + body));
                // Request code 2 tags this call; handleJSON and onFailRequest receive it back but
                // do not branch on it.
                new GetJsonTask(ContactAct.this,"send_suggestion",ContactAct.this,2,"post",nameValuePairs).execute();
            }

        });


        setActionEvents();




		App.getInstance().trackScreenView("تماس با ما");



	}
	
	
	@Override
	public void handleJSON(String response,int requestCode) throws JSONException, StringIndexOutOfBoundsException {
		
		// Keeps only the text from the first '{' through the last '}', so text around the JSON is
		// dropped; for example, 'ok{"success":true}' parses as the object alone. A reply with no
		// '{' or no '}' makes substring throw StringIndexOutOfBoundsException, which the signature
		// passes on.
		JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
		
		String message = jsonObj.optString("m");
		
		TextView me = (TextView) findViewById(R.id.message);
		
		// optString gives "" when m is absent, which hides the message view; a non-empty message
		// is shown inline and in a dialog, and focus returns to the title field.
		if(!message.equals("")){
			me.setText(message);
			OkDialog.getInstance(ContactAct.this, message).show();
			me.setVisibility(View.VISIBLE);
			findViewById(R.id.title).requestFocus();
		}
		else{
			me.setVisibility(View.GONE);
		}
			
		boolean success = jsonObj.optBoolean("success");
		
		// Success is checked separately from the message, so a reply carrying both opens two
		// dialogs; the fields are cleared only on success.
		if(success) {
			OkDialog alertDialog = OkDialog.getInstance(ContactAct.this, "از ارسال دیدگاه شما بسیار ممنونیم. در صورت نیاز پاسخ آن به پست الکترونیک شما ارسال می گردد.");
			alertDialog.show();
			((EditText) findViewById(R.id.title)).setText("");
			((EditText) findViewById(R.id.body)).setText("");
		}

	}

	/**
	 * A failure shows the connection message, and the form keeps its text.
	 */
	@Override
	public void onFailRequest(int requestCode, GetJsonTask getJsonTask) {
		WaitingHandler.handleFailRequest(this, getWindow().getDecorView(), getJsonTask);
	}
}
