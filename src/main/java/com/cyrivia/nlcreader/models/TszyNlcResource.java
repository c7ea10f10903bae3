/*
 * Pairs a resource record with a readable label for its numeric type. ResourceType numbers the
 * types 1 to 11. getDesc fills a shared id-to-label map the first time it is called, then looks
 * ids up in it. getResourcetypeStr passes the record's resourcetype through that lookup.
 */
package com.cyrivia.nlcreader.models;

import java.util.HashMap;
import java.util.Map;

public class TszyNlcResource {


    public static final class ResourceType{
        public static int PaperDigest = 1;
		public static int Movie = 2;
		public static int ImageJGSW = 3;
		public static int ImageJGTP = 4;
		public static int ImageJSTP = 5;
		public static int ImageNH = 6;
		public static int ImageXXLZ = 7;
		public static int ImageXXWX = 8;
		public static int Book = 9;
		public static int ImageLZP = 10;
		public static int Revolutionary_Book_Catalogs = 11;

 
        private static Map<Integer,String> descs = new HashMap<Integer, String>();
        public static String getDesc(int resourceTypeId){
           // The map is filled only while empty, using the static fields' values at that moment;
           // changes to those non-final ints later do not reach it.
           if(descs.size()==0){
			   descs.put(PaperDigest,"博士论文摘要");
			   descs.put(Movie, "视频资源");
			   descs.put(ImageJGSW, "甲骨实物");
			   descs.put(ImageJGTP, "甲骨拓片");
			   descs.put(ImageJSTP, "金石拓片");
			   descs.put(ImageNH, "年画");
			   descs.put(ImageXXLZ, "西夏论著");
			   descs.put(ImageXXWX, "西夏文献");
			   descs.put(Book, "中文图书");
			   descs.put(ImageLZP, "老照片");
			   descs.put(Revolutionary_Book_Catalogs, "革命历史文献联合目录");

		   }
           // Any id outside 1 to 11, such as 0 or 12, gets the fallback label instead of null.
           return descs.containsKey(resourceTypeId)?descs.get(resourceTypeId):"未知资源";
        }
    }

	public long sourceid;

	public  int resourcetype;
	public String name;
	public String theid;
	public String author;
	public String publisher;

	/**
	 * Derived from resourcetype on each call, not stored.
	 */
	public  String getResourcetypeStr(){
		return   ResourceType.getDesc(resourcetype);
	}
}
