/*
 * Activity for composing a jot and sending it to the entered address. The address and the draft
 * text persist in the JotPrefs preferences file: onCreate restores them, and the email focus
 * listener and onStop save them. sendJot is triggered by the send button, or by the Enter key
 * unless multiline jots are enabled in the default preferences. The network call runs on a worker
 * thread, and UIUpdater reports the result back on the UI thread. The camera button and the
 * options menu start other activities.
 */
package com.velvinex.jotter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class jot extends Activity {
    private EditText emailField;
    private EditText jotField;
    
    Toast sendingToast;

    private Jotter service = new Jotter();
    /**
     * Created during construction on the UI thread, so runnables the worker thread posts to it run
     * where views may be touched.
     */
    final Handler mHandler = new Handler();

    // we have a setting in the preferences which defines whether or
    // not we submit on the 'return' key
    private boolean multilineJots = false;
    
    private Button cameraButton;
    public final static String PREFS_NAME = "JotPrefs";

    
    Context ctx = this;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jot);        
        
        emailField = (EditText)findViewById(R.id.EmailAddress);
        jotField = (EditText)findViewById(R.id.JotField);
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        // fill in the email address of the saved settings
        String email = settings.getString("emailAddress", "");
        // A saved address lets the user start typing the message at once; otherwise focus starts
        // in the address field.
        if (email.length() > 0) {
        	emailField.setText(email);
        	jotField.requestFocus();
        } else {
        	emailField.requestFocus();
        }
        
        String message = settings.getString("message", "");
        jotField.setText(message);
        jotField.setSelection(message.length());   // move cursor to the end of the message  
        
        emailField.setOnFocusChangeListener(emailListener);
        findViewById(R.id.SendButton).setOnTouchListener(touchListener);
        cameraButton = (Button)findViewById(R.id.TakePicture);
        cameraButton.setOnTouchListener(touchListener);
        jotField.setOnKeyListener(keyListener);
    }
    
    @Override protected void onResume () {
    	super.onResume();
    	
    	// Read the preferences and determine what to do with them
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Read in onResume rather than onCreate, so a change made in the preferences screen
        // applies on return; this reads the default preferences, not JotPrefs.
        multilineJots = settings.getBoolean("multilinePref", false);
    }
    
    @Override
    public void onStop()
    {
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	Editor editor = settings.edit();
    	// Saving on every stop lets an unsent draft survive leaving the activity, and onCreate
    	// restores it.
    	editor.putString("message", jotField.getText().toString());
    	editor.commit();
    	super.onStop();
    }
    
    private void sendJot()
    {
        // display the toast and start the thread
        sendingToast = Toast.makeText(this, "Sending...", Toast.LENGTH_LONG);
        sendingToast.setGravity(Gravity.TOP, 0, 30);
        sendingToast.show();
        // Both texts are captured on the UI thread before the worker starts, so the worker never
        // reads the views.
        final String message = jotField.getText().toString();
        final String address = emailField.getText().toString();
        Thread t = new Thread() {
        	public void run() {
        		boolean success = service.jot(address, message);
        		mHandler.post(new UIUpdater(success));
        	}
        };
        t.start();
    }
    
    private class UIUpdater implements Runnable {
        boolean success;
        public UIUpdater(boolean succ) {
            success = succ;
        }
        public void run() {
        	showStatus(success); 
            if (success) {
            	// Cleared only on success, so a failed jot stays in the field to be resent.
            	jotField.setText("");
            }
        }
    }
    
    private void showStatus(boolean success){
        // sendingToast is replaced on each send, so this cancels the most recent "Sending..."
        // toast; it is always set before any UIUpdater runs.
        sendingToast.cancel(); // kill the original sending toast
        // if the sending is already done, make a new toast quickly
        String message = (success ? "Message Sent" : "Failure sending message");
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT); 
        toast.setGravity(Gravity.TOP, 0, 30);
        toast.show();
    }
    
    // jot when they hit return in the message field
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
    	public boolean onKey(View v, int keyCode, KeyEvent event) {
    		
    		// check if they want to submit on return and if they have just hit return
    		if (!multilineJots && 
    					(keyCode == KeyEvent.KEYCODE_ENTER) &&
    					(event.getAction() == KeyEvent.ACTION_DOWN)) {
    	        sendJot();
    	        // Consuming Enter keeps it from inserting a newline, and checking ACTION_DOWN
    	        // sends once per press rather than again on release.
    	        return true;
    		}
    		return false;
    	}
    };
    
    // Change the saved email address if they change the address
    private View.OnFocusChangeListener emailListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
        	// Fires on both gaining and losing focus, so the stored address is rewritten each time
        	// focus enters or leaves the field.
        	String newEmailAddress = emailField.getText().toString();
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	Editor editor = settings.edit();
        	editor.putString("emailAddress", newEmailAddress);
        	editor.commit();
        	return;
        }
    };
    
    // Jot if they tap the send button
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
    	public boolean onTouch(View v, MotionEvent event) {
            System.out.println("Tap");
    		if (v == cameraButton && event.getAction() == MotionEvent.ACTION_UP) {
	            System.out.println("Cam");
	           Intent i = new Intent(ctx,PictureTaker.class);
	           startActivity(i);
    		} else if (event.getAction() == MotionEvent.ACTION_UP) {
	            sendJot();
    		}
            // Returning false leaves the event unconsumed, so the buttons keep their normal touch
            // handling; actions fire only on ACTION_UP.
            return false;
    	}
    };
      	
    /*EVERYTHING BELOW HERE DEALS WITH MENUS AND PREFEERENCES*/
    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
    	    super.onCreateOptionsMenu(menu);
    	    getMenuInflater().inflate(R.layout.menu, menu);
    	    return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	    boolean result = true;

    	    // Handle menu item selection
    		switch (item.getItemId()) { 
    		case R.id.prefs_menu_item:
    	            loadPreferences();
    	        	break;
    	    default:
    	            // Unhandled items return false so the system can process them.
    	            result = false;
    	    }
    	    return result;
    }
    
    private void loadPreferences() {
    	    // Launch Preference menu
    	    Intent i = new Intent(this, PreferencesActivity.class);
    	    startActivity(i);
    }
      

}
