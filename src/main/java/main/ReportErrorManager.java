/*
 * Describes a menu of error-report choices as string resource ids and maps each final choice to a
 * numeric error code. getChilds walks the menu from root key 0, choosing one of two static trees
 * by the stream flag. A choice with no children is a leaf, which isLeaf recognizes and
 * getErrorCode turns into its code. All tables are filled once in static initializers and only
 * read afterwards.
 */
package main;

import android.util.SparseArray;
import android.util.SparseIntArray;

import gr.evtabex.android.R;

public class ReportErrorManager {
	
	private static SparseArray<Integer[]> errorTree = new SparseArray<Integer[]>();
	static{
		// Key 0 is the root; resource ids are never 0, so it cannot clash with a string id.
		errorTree.put(0, new Integer[]{R.string.error_1,R.string.error_2,R.string.error_3});
		errorTree.put(R.string.error_1, new Integer[]{R.string.error_11,R.string.error_12,R.string.error_13});
		errorTree.put(R.string.error_2, new Integer[]{R.string.error_211,R.string.error_212,R.string.error_213});
		// error_331 and the children of error_2 are leaves one level below the top choices, e.g. 0
		// → error_3 → error_331, while the other leaves sit a level deeper.
		errorTree.put(R.string.error_3, new Integer[]{R.string.error_31,R.string.error_32,R.string.error_331});
		errorTree.put(R.string.error_11, new Integer[]{R.string.error_111,R.string.error_112,R.string.error_113});
		errorTree.put(R.string.error_12, new Integer[]{R.string.error_121,R.string.error_122,R.string.error_123});
		errorTree.put(R.string.error_13, new Integer[]{R.string.error_131,R.string.error_132,R.string.error_133});
		errorTree.put(R.string.error_31, new Integer[]{R.string.error_311,R.string.error_312,R.string.error_313});
		errorTree.put(R.string.error_32, new Integer[]{R.string.error_321,R.string.error_322});
	}
	
	/**
	 * Same shape as errorTree but without error_111, error_121, error_131 and error_311.
	 */
	private static SparseArray<Integer[]> errorTreeWithoutStream = new SparseArray<Integer[]>();
	static{
		errorTreeWithoutStream.put(0, new Integer[]{R.string.error_1,R.string.error_2,R.string.error_3});
		errorTreeWithoutStream.put(R.string.error_1, new Integer[]{R.string.error_11,R.string.error_12,R.string.error_13});
		errorTreeWithoutStream.put(R.string.error_2, new Integer[]{R.string.error_211,R.string.error_212,R.string.error_213});
		errorTreeWithoutStream.put(R.string.error_3, new Integer[]{R.string.error_31,R.string.error_32,R.string.error_331});
		errorTreeWithoutStream.put(R.string.error_11, new Integer[]{R.string.error_112,R.string.error_113});
		errorTreeWithoutStream.put(R.string.error_12, new Integer[]{R.string.error_122,R.string.error_123});
		errorTreeWithoutStream.put(R.string.error_13, new Integer[]{R.string.error_132,R.string.error_133});
		errorTreeWithoutStream.put(R.string.error_31, new Integer[]{R.string.error_312,R.string.error_313});
		errorTreeWithoutStream.put(R.string.error_32, new Integer[]{R.string.error_321,R.string.error_322});
	}
	
	private static SparseIntArray errorMap = new SparseIntArray();
	static{
		// Each leaf's code repeats the digits of its resource name, e.g. error_112 maps to 112.
		errorMap.put(R.string.error_111,111);
		errorMap.put(R.string.error_112,112);
		errorMap.put(R.string.error_113,113);
		
		errorMap.put(R.string.error_121,121);
		errorMap.put(R.string.error_122,122);
		errorMap.put(R.string.error_123,123);
		
		
		errorMap.put(R.string.error_131,131);
		errorMap.put(R.string.error_132,132);
		errorMap.put(R.string.error_133,133);
		
		errorMap.put(R.string.error_211,211);
		errorMap.put(R.string.error_212,212);
		errorMap.put(R.string.error_213,213);
		
		errorMap.put(R.string.error_311,311);
		errorMap.put(R.string.error_312,312);
		errorMap.put(R.string.error_313,313);
		
		errorMap.put(R.string.error_321,321);
		errorMap.put(R.string.error_322,322);
		
		errorMap.put(R.string.error_331,331);
		
	}
	
	/**
	 * Returns null for ids that are not keys in the chosen tree, which includes every leaf.
	 */
	public static Integer[] getChilds(int groupId,boolean stream){
		SparseArray<Integer[]> tree = stream ? errorTree : errorTreeWithoutStream;
		return tree.get(groupId);
	}
	
	/**
	 * Ids not in errorMap yield 0, the SparseIntArray default.
	 */
	public static int getErrorCode(int stringId){
		return errorMap.get(stringId);
	}
	
	/**
	 * Like errorMap, the leaves are R references, so they follow changes to resource ids.
	 */
	public static boolean isLeaf(long id){
		// resource ids of the leaf error strings
	    if(id == R.string.error_111 || 
	    	id == R.string.error_112 ||	
			id == R.string.error_113 ||
			id == R.string.error_121 ||
			id == R.string.error_122 ||
			id == R.string.error_123 ||
			id == R.string.error_131 ||
			id == R.string.error_132 ||
			id == R.string.error_133 ||
			id == R.string.error_211 ||
			id == R.string.error_212 ||
			id == R.string.error_213 ||
			id == R.string.error_311 ||
			id == R.string.error_312 ||
			id == R.string.error_313 ||
			id == R.string.error_321 ||
			id == R.string.error_322 ||
			id == R.string.error_331){
	    	// The ids checked here are exactly the 18 keys of errorMap, so a true result means
	    	// getErrorCode returns a nonzero code; the long parameter is compared with the int ids
	    	// after widening.
	    	return true;
	    }
		return false;
	}
	
}
