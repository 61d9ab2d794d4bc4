package com.brivivex.edu.babysong.ModelBean;

/**
 * Plain holder for one keyword record. Ints start at 0 and strings stay null until set. Setters
 * assign without checks.
 */
public class KeywordModelBean
{
		private int Keyword_ID = 0;
		private String Keyword;	
		private int Key_Type = 0;		
		private int Search_Count = 0;		
		private String Create_Time;
		
		public KeywordModelBean() {
		super();
		}
		/**
		 * Arguments map in order onto Keyword_ID, Keyword, Key_Type, Search_Count and Create_Time.
		 * Nothing is validated, so null or empty keywords are kept.
		 */
		public KeywordModelBean(int iKeywordID,
			 			String sKeyword,
			 			int iKeyType,
			 			int iSearchCount,
			 			String sTimeCreate)
		{
			super();			
			this.Keyword_ID = iKeywordID;
			this.Keyword = sKeyword;
			this.Key_Type = iKeyType;
			this.Search_Count = iSearchCount;
			this.Create_Time = sTimeCreate;
		}
		/**
		 * @return the Keyword_ID
		 */
		public int getKeyword_ID() {
			return Keyword_ID;
		}
		/**
		 * @param Keyword_ID the Keyword_ID to set
		 */
		public void setKeyword_ID(int keyword_ID) {
			Keyword_ID = keyword_ID;
		}
		/**
		 * @return the Keyword
		 */
		public String getKeyword() {
			return Keyword;
		}
		/**
		 * @param Keyword the Keyword to set
		 */
		public void setKeyword(String keyword) {
			Keyword = keyword;
		}
		/**
		 * @return the Key_Type
		 */
		public int getKey_Type() {
			return Key_Type;
		}
		/**
		 * @param Key_Type the Key_Type to set
		 */
		public void setKey_Type(int key_Type) {
			Key_Type = key_Type;
		}
		/**
		 * @return the Search_Count
		 */
		public int getSearch_Count() {
			return Search_Count;
		}
		/**
		 * @param Search_Count the Search_Count to set
		 */
		public void setSearch_Count(int search_Count) {
			Search_Count = search_Count;
		}
		/**
		 * @return the Create_Time
		 */
		public String getCreate_Time() {
			return Create_Time;
		}
		/**
		 * @param Create_Time the Create_Time to set
		 */
		public void setCreate_Time(String create_Time) {
			Create_Time = create_Time;
		}
		
		
		
		
		
		
		
		
}
