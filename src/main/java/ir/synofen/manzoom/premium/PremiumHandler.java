/*
 * Keeps the premium state in stored user data under the keys declared here, and decides at startup
 * and before premium pages whether to prompt for activation. handleWelcome opens
 * EnterPhoneNumDialog for a user who is neither premium nor past the welcome. For a premium user
 * whose saved phone status is "2", it rechecks the number with "check_subphone_tci", and that
 * response can revoke premium. hasPremium always returns true, so both checks always run.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.home.HomeActivity;
import ir.synofen.manzoom.settings.UserData;
import ir.synofen.manzoom.tasks.Callback;
import ir.synofen.manzoom.tasks.GetJsonTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumHandler implements Callback{

	/**
	 * These keys are shared with the two activation dialogs, which read and write them directly.
	 */
	final static String PREMIUM_PHONE_STATUS_KEY = "PREMIUM_PHONE_STATUS_KEY";
	final static String PREMIUM_PHONE_KEY = "PREMIUM_PHONE_KEY";
	final static String MCI_NUM_KEY = "MCI_NUM_KEY2";
	final static String IRANCELL_NUM_KEY = "IRANCELL_NUM_KEY";
	final static String PREMIUM_CONFIRM_CODE_KEY = "PREMIUM_CONFIRM_CODE_KEY";
	final static String PREMIUM_WELCOME_SEEN_KEY = "PREMIUM_WELCOME_SEEN_KEY";
	final static String PREMIUM_KEY = "IS_PREMIUM_KEY";
	
	
	public void handleWelcome(HomeActivity activity){
		
		if(hasPremium()){
			
			boolean welcomeSeen = UserData.getDataBool(App.getContext(), PremiumHandler.PREMIUM_WELCOME_SEEN_KEY, false);
			
			boolean isPremium = getIsPremium(); 
			
			// A user who is not premium but has already seen the welcome gets no prompt here;
			// handlePremiumPage prompts when a premium page is opened.
			if(!isPremium){//Don't Have Premium
				
				if(!welcomeSeen){
					EnterPhoneNumDialog dialog = new EnterPhoneNumDialog(activity);
					dialog.show();
				}
				
			}else{//Have Premium
			
				if(isTCIPhoneType()){
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("p",UserData.getDataString(App.getContext(), PREMIUM_PHONE_KEY, "")));

					// Request code 1 is the only code handleJSON acts on.
					new GetJsonTask(PremiumHandler.this, "check_subphone_tci", activity, 1, "post", params).execute();
				
				}
				
			}
			
			
		}
		
	}

    public static boolean handlePremiumPage(Activity context){

        // Returns the stored premium flag; PremiumNeedDialog is shown only when that flag is
        // false.
        boolean isPremium = true;

        if(hasPremium()) {

            isPremium = getIsPremium();

            if (!isPremium) {

                PremiumNeedDialog dialog = new PremiumNeedDialog(context);
                dialog.show();

            }

        }

        return isPremium;

    }

	@Override
	public void handleJSON(String response, int requestCode) throws JSONException,
			StringIndexOutOfBoundsException {


			JSONObject jsonObj = new JSONObject(response.substring(
					response.indexOf("{"), response.lastIndexOf("}") + 1));

			if (requestCode == 1) {
				int status = jsonObj.optInt("status");

				// Any non-zero status clears the premium flag. Status 0 leaves it as it is, and a
				// failed request changes nothing because onFailRequest is empty.
				if (status != 0){

					UserData.saveData(App.getContext(), PREMIUM_KEY, false);

				}
			}


	}

	@Override
	public void onFailRequest(int requestCode,GetJsonTask task) {
	}
	
	//*************************************************
	//Persistence functions
	
	public static boolean getIsPremium(){

        return UserData.getDataBool(App.getContext(), PREMIUM_KEY, false);

    }

    public static boolean hasPremium(){

        return true;

    }
	
	public static void setIsPremium(boolean val){

		UserData.saveData(App.getContext(), PREMIUM_KEY, val);
		
	}
	
	
	public static void setIranCellNum(String IPN){
		
		UserData.saveData(App.getContext(), IRANCELL_NUM_KEY, IPN);
		
	}
	
	public static void setMciNum(String IPN){
		
		UserData.saveData(App.getContext(), MCI_NUM_KEY, IPN);
		
	}
	
	public static boolean isTCIPhoneType(){
		
		String type = UserData.getDataString(App.getContext(), PREMIUM_PHONE_STATUS_KEY, "");
		// True only when EnterPhoneNumDialog last saved status 2 for the number.
		return type.equals("2");
		
	}
	
	public static String getPhoneNum(){
		
		return UserData.getDataString(App.getContext(), PREMIUM_PHONE_KEY, "");
		
	}


    public static String getMCINum(){

        // Trimming makes a whitespace-only stored value blank too, so the fallback below also
        // applies to it.
        String mci = UserData.getDataString(App.getContext(), MCI_NUM_KEY, "30711411").trim();

        // Fall back to the default number when the stored one is blank
        if(mci.isEmpty())
            mci = "30711411";

        return mci;

    }


}
