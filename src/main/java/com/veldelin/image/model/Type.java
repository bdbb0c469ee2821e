/*
 * Models a category with paging state and parses the category list from an XML response. It builds
 * one Type per "display" element, pairing the i-th "leibieid", "leibie", "jieshao" and "zongyeshu"
 * elements by position. Equality compares typeID only.
 */
package com.veldelin.image.model;

import android.util.Log;

import com.veldelin.image.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Type {
	private static final String TAG = "JokeType";
	
	public int typeID;
	public String typeName;
	public String introduction;
	
	public int currentPage = 0;
	public int totalPage = 0;
	
	public Type(int mTypeID, String mTypeName, String mIntroduction) {
		typeID = mTypeID;
		typeName = mTypeName;
		introduction = mIntroduction; 
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(o == this)
			return true;
		if(o instanceof Type)
			return ((Type)o).typeID == typeID;
		return false;
	}
	
	@Override
	public String toString() {
		return "Type: id = " + typeID + ", name = "
				+ typeName + ", totalPage = " + totalPage + ", \njieshao = " + introduction;
	}
	
	/**
	 * Returns an empty list for a null response. A missing tag, or an id or page count that is not
	 * a number, ends the loop and returns the types added so far in document order.
	 */
	public static List<Type> constructJokeTypeListFromResponse(Response res){
		
		List<Type> list = new ArrayList<Type>();
		try {
			if (res != null) {
				final Document doc = res.asDocument();
				
				final NodeList docList = doc.getElementsByTagName("display");
				final NodeList typeList = doc.getElementsByTagName("leibie");
				final NodeList typeIdList = doc.getElementsByTagName("leibieid");
				final NodeList introductionList = doc.getElementsByTagName("jieshao");
				final NodeList totalPageList = doc.getElementsByTagName("zongyeshu");
				
				for (int i = 0; i < docList.getLength(); i++) {
					
					final String typeid = typeIdList.item(i).getFirstChild().getNodeValue();
					final String typeName = typeList.item(i).getFirstChild()
								.getNodeValue();
					final String jieshao = introductionList.item(i).getFirstChild()
								.getNodeValue();
					
					final String totalPage = totalPageList.item(i).getFirstChild()
							.getNodeValue();
					Type type = new Type(Integer.valueOf(typeid), typeName, jieshao);
					
					type.totalPage = Integer.valueOf(totalPage);
					// currentPage starts at the last page rather than the first: a "zongyeshu" of
					// 5 gives totalPage 5 and currentPage 5.
					type.currentPage = type.totalPage;
					list.add(type);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
