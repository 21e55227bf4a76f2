/*
 * Bare Activity whose onCreate only calls the base class, setting no content view.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

public class SecondActivity extends Activity {	  
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
    } 

}
