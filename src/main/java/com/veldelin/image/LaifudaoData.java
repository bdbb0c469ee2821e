/*
 * Process-wide static store: picture and joke lists keyed by string, a type list with its loaded
 * flag, and a user name visible only to the package and subclasses. Each Hashtable call is
 * synchronized.
 */
package com.veldelin.image;

import com.veldelin.image.model.Joke;
import com.veldelin.image.model.Picture;
import com.veldelin.image.model.Type;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class LaifudaoData {
    public final static Hashtable<String, List<Picture>> mImageLists = new Hashtable<String, List<Picture>>();
    public final static Hashtable<String,List<Joke>> mJokeLists = new Hashtable<String, List<Joke>>();
    public final static List<Type> mTypeListFormNet = new ArrayList<Type>();
    public static boolean mIsTypeLoaded = false;
    protected static String userName = "";
}
