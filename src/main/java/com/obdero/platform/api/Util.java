/*
 * Static helpers for the platform layer: parsing the game's parameter string into a map, lenient
 * float parsing, and showing toasts from any thread.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class Util
{
    /**
     * 解析游戏传来的参数 "Key=Value|Key=Value"，null或空串得到空表
     */
    public static Map<String, String> getInfoMap( String params )
    {
        Map<String, String> map = new HashMap<String, String>();
        if ( null == params || params.isEmpty() ){
            return map;
        }

        // split takes a regex, so '|' must be escaped; unescaped, it would split between every
        // character.
        for ( String item : params.split( "\\|" ) ){
            String[] keyValue = item.split( "=" );
            // Items with no '=' or starting with '=' are skipped, and so are those with an empty
            // value, because split drops trailing empty strings. "GoodsId=9|Bad|=x|Empty="
            // therefore keeps only GoodsId=9. For "a=b=c" the value is "b", and a repeated key
            // keeps its last value.
            if ( item.indexOf( "=" ) > 0 && keyValue.length >= 2 ){
                map.put( keyValue[0], keyValue[1] );
            }
        }
        return map;
    }

    public static float getFloatFromString( String text, float defaultValue )
    {
        try {
            // Any failure, including a null text, gives the default.
            return Float.parseFloat( text );
        } catch ( Exception e ) {
            return defaultValue;
        }
    }

    public static void showToast( final Activity activity, final String text )
    {
        // Toasts must be created on the UI thread; posting the Runnable lets callers on other
        // threads use this method.
        activity.runOnUiThread( new Runnable(){
            @Override
            public void run() {
                Toast.makeText( activity, text, Toast.LENGTH_SHORT ).show();
            }
        });
    }
}
