/*
 * Opens the SQLite database that holds text substitutions and creates its single table of _id,
 * name and substitution on first use.
 */
package com.zensadex.android.voicecontrolcommons.provider.textsubstitutions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TextSubstitutionsDbHelper extends SQLiteOpenHelper {
    
    private static final int VERSION = 1;  
    private static final String NAME = "textsubstitutions.db";  

    TextSubstitutionsDbHelper(final Context context) {  
        super(context, NAME, null, VERSION);  
    }  

    @Override  
    public final void onCreate(final SQLiteDatabase db) {  
        final String createTableTextSubstitutions = "CREATE TABLE text (_id INTEGER PRIMARY KEY,name TEXT,substitution TEXT);";  
        db.execSQL(createTableTextSubstitutions);
    }
    
    @Override  
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {  
        // Any version change drops the table and rebuilds it empty, so stored substitutions do not
        // survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS text");  
        onCreate(db);
    }  
    
}
