package com.brivivex.edu.babysong.ModelBean;

/**
 * Plain holder for one user's counters against one flash item. Both ids and all counts start at 0,
 * and Time_Create stays null until set.
 */
public class UserLogModelBean
{
		private int User_ID = 0;
		private int Flash_ID = 0;	
		private int Count_Play = 0;	
		private int Count_Download = 0;		
		private int Count_Good = 0;	
		private String Time_Create;
		
		public UserLogModelBean() {
		super();
		}
		/**
		 * Arguments follow field order: user id, flash id, then the play, download and good
		 * counts, then the creation time. Counts are stored unchecked, so negatives are kept.
		 */
		public UserLogModelBean(int iUserID,
			 			int iFlashID,
			 			int iCountPlay,
			 			int iCountDownload,
			 			int iCountGood,			 			
			 			String sTimeCreate)
		{
			super();
			this.User_ID = iUserID;
			this.Flash_ID = iFlashID;
			this.Count_Play = iCountPlay;
			this.Count_Download = iCountDownload;
			this.Count_Good = iCountGood;
			this.Time_Create = sTimeCreate;
		}
		/**
		 * @return the USER_ID
		 */
		public int getUser_ID() {
			return User_ID;
		}
		/**
		 * @param User_ID the User_ID to set
		 */
		public void setUser_ID(int user_ID) {
			User_ID = user_ID;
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
