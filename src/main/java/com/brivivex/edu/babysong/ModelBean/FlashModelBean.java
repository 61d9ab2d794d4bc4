package com.brivivex.edu.babysong.ModelBean;

/**
 * Plain holder for one flash item's record, covering its names, URLs, counters and creation time.
 * Ints start at 0 except Flash_File_Type, and strings stay null until set. Setters store values
 * unchanged.
 */
public class FlashModelBean
{
		private int Flash_ID = 0;
		private String Flash_File_Name;
		private String Flash_Name_En;
		/**
		 * Defaults to 1 rather than 0, so a bean built with the empty constructor already carries
		 * file type 1.
		 */
		private int Flash_File_Type = 1;
		private String Flash_Name;		
		private int Category_ID = 0;
		private String Flash_Icon_URL;
		private String Flash_Sample_URL;
		private String Flash_Play_URL;
		private String Flash_Download_URL;	
		private String Flash_Desc;
		private int Order_ID = 0;		
		private int Is_Download = 0;
		private int Count_Play = 0;
		private int Count_Download = 0;		
		private int Count_Good = 0;		
		private String Time_Create;
		
		public FlashModelBean() {
		super();
		}
		/**
		 * Argument order differs from field order. The name comes first, then the English name,
		 * then the file name, while the fields declare the file name first. These three Strings
		 * are adjacent, and a swapped call compiles without complaint. The same goes for the four
		 * URL strings that follow the category id.
		 */
		public FlashModelBean(int iFlashID,
			 			String sFlashName,
			 			String sFlashNameEn,
			 			String sFlashFileName,
			 			int iFlashFileType,
			 			int iCategoryID,
			 			String sFlashIconURL,
			 			String sFlashSampleURL,
			 			String sFlashPlayURL,
			 			String sFlashDownloadURL,
			 			String sFlashDesc,
			 			int iOrderID,
			 			int iIsDownload,
			 			int iCountPlay,
			 			int iCountDownload,
			 			int iCountGood,
			 			String sTimeCreate)
		{
			super();			
			this.Flash_ID = iFlashID;
			this.Flash_File_Name = sFlashFileName;
			this.Flash_Name_En = sFlashNameEn;
			this.Flash_File_Type = iFlashFileType;
			this.Flash_Name = sFlashName;			
			this.Category_ID = iCategoryID;
			this.Flash_Icon_URL = sFlashIconURL;
			this.Flash_Sample_URL = sFlashSampleURL;
			this.Flash_Play_URL = sFlashPlayURL;			
			this.Flash_Download_URL = sFlashDownloadURL;			
			this.Flash_Desc = sFlashDesc;
			this.Order_ID = iOrderID;			
			// Stored as an int, not a boolean, and any value passes through unchanged.
			this.Is_Download = iIsDownload;
			this.Count_Play = iCountPlay;
			this.Count_Download = iCountDownload;			 			
			// Counters are copied as given, with no range check, so negative values are kept.
			this.Count_Good = iCountGood;
			this.Time_Create = sTimeCreate;
		}
		/**
		 * @return the Flash_ID
		 */
		public int getFlash_ID() {
			return Flash_ID;
		}
		/**
		 * @param Flash_ID the Flash_ID to set
		 */
		public void setFlash_ID(int flash_ID) {
			Flash_ID = flash_ID;
		}
		/**
		 * @return the Flash_File_Name
		 */
		public String getFlash_File_Name() {
			return Flash_File_Name;
		}
		/**
		 * @param Flash_File_Name the Flash_File_Name to set
		 */
		public void setFlash_File_Name(String flash_File_Name) {
			Flash_File_Name = flash_File_Name;
		}
		/**
		 * @return the Flash_Name_En
		 */
		public String getFlash_Name_En() {
			return Flash_Name_En;
		}
		/**
		 * @param Flash_Name_En the Flash_Name_En to set
		 */
		public void setFlash_Name_En(String flash_Name_En) {
			Flash_Name_En = flash_Name_En;
		}
		/**
		 * @return the Flash_File_Type
		 */
		public int getFlash_File_Type() {
			return Flash_File_Type;
		}
		/**
		 * @param Flash_File_Type the Flash_File_Type to set
		 */
		public void setFlash_File_Type(int flash_File_Type) {
			Flash_File_Type = flash_File_Type;
		}
		/**
		 * @return the Flash_Name
		 */
		public String getFlash_Name() {
			return Flash_Name;
		}
		/**
		 * @param Flash_Name the Flash_Name to set
		 */
		public void setFlash_Name(String flash_Name) {
			Flash_Name = flash_Name;
		}
		/**
		 * @return the Category_ID
		 */
		public int getCategory_ID() {
			return Category_ID;
		}
		/**
		 * @param Category_ID the Category_ID to set
		 */
		public void setCategory_ID(int category_ID) {
			Category_ID = category_ID;
		}
		/**
		 * @return the Flash_Icon_URL
		 */
		public String getFlash_Icon_URL() {
			return Flash_Icon_URL;
		}
		/**
		 * @param Flash_Icon_URL the Flash_Icon_URL to set
		 */
		public void setFlash_Icon_URL(String flash_Icon_URL) {
			Flash_Icon_URL = flash_Icon_URL;
		}
		/**
		 * @return the Flash_Sample_URL
		 */
		public String getFlash_Sample_URL() {
			return Flash_Sample_URL;
		}
		/**
		 * @param Flash_Sample_URL the Flash_Sample_URL to set
		 */
		public void setFlash_Sample_URL(String flash_Sample_URL) {
			Flash_Sample_URL = flash_Sample_URL;
		}
		/**
		 * @return the Flash_Play_URL
		 */
		public String getFlash_Play_URL() {
			return Flash_Play_URL;
		}
		/**
		 * @param Flash_Play_URL the Flash_Play_URL to set
		 */
		public void setFlash_Play_URL(String flash_Play_URL) {
			Flash_Play_URL = flash_Play_URL;
		}
		/**
		 * @return the Flash_Download_URL
		 */
		public String getFlash_Download_URL() {
			return Flash_Download_URL;
		}
		/**
		 * @param Flash_Download_URL the Flash_Download_URL to set
		 */
		public void setFlash_Download_URL(String flash_Download_URL) {
			Flash_Download_URL = flash_Download_URL;
		}
		/**
		 * @return the Flash_Desc
		 */
		public String getFlash_Desc() {
			return Flash_Desc;
		}
		/**
		 * @param Flash_Desc the Flash_Desc to set
		 */
		public void setFlash_Desc(String flash_Desc) {
			Flash_Desc = flash_Desc;
		}
		/**
		 * @return the Order_ID
		 */
		public int getOrder_ID() {
			return Order_ID;
		}
		/**
		 * @param Order_ID the Order_ID to set
		 */
		public void setOrder_ID(int order_ID) {
			Order_ID = order_ID;
		}
		/**
		 * @return the Is_Download
		 */
		public int getIs_Download() {
			return Is_Download;
		}
		/**
		 * @param Is_Download the Is_Download to set
		 */
		public void setIs_Download(int is_Download) {
			Is_Download = is_Download;
		}
		/**
		 * @return the Count_Play
		 */
		public int getCount_Play() {
			return Count_Play;
		}
		/**
		 * @param Count_Play the Count_Play to set
		 */
		public void setCount_Play(int count_Play) {
			Count_Play = count_Play;
		}
		/**
		 * @return the Count_Download
		 */
		public int getCount_Download() {
			return Count_Download;
		}
		/**
		 * @param Count_Download the Count_Download to set
		 */
		public void setCount_Download(int count_Download) {
			Count_Download = count_Download;
		}
		/**
		 * @return the Count_Good
		 */
		public int getCount_Good() {
			return Count_Good;
		}
		/**
		 * @param Count_Good the Count_Good to set
		 */
		public void setCount_Good(int count_Good) {
			Count_Good = count_Good;
		}
		/**
		 * @return the Time_Create
		 */
		public String getTime_Create() {
			return Time_Create;
		}
		/**
		 * @param Time_Create the Time_Create to set
		 */
		public void setTime_Create(String time_Create) {
			Time_Create = time_Create;
		}

		
		
		
		
		
		
		
		
		
		
}
