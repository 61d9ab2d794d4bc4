/*
 * Plain data holder for one push-registration record: a device IMEI, an app package, app id and
 * key, a user id and alias, and a creation time kept as a String. It has no logic; values go in
 * through the full constructor or the setters and come out through the getters.
 */
package com.brivivex.edu.babysong.ModelBean;

public class UserMiPushModelBean
{
		/**
		 * Starts at 0 and every String field starts null until a constructor argument or setter
		 * fills it.
		 */
		private int ID = 0;
		private String IMEI;	
		private String App_Package;	
		private String App_ID;
		private String App_Key;	
		private String User_MiID;	
		private String User_MiAlias;		
		private String Create_Time;
		
		public UserMiPushModelBean() {
		super();
		}
		/**
		 * Parameters come in the same order as the fields, so callers must pass the two app values
		 * as id first, then key; swapping them compiles silently because both are Strings.
		 */
		public UserMiPushModelBean(int iID,
			 			String sIMEI,
			 			String sApp_Package,
			 			String sApp_ID,			 			
			 			String sApp_Key,
			 			String sUser_MiID,
			 			String sUser_MiAlias,
			 			String sTimeCreate)
		{
			super();
			this.ID = iID;
			this.IMEI = sIMEI;
			this.App_Package = sApp_Package;
			this.App_ID = sApp_ID;
			this.App_Key = sApp_Key;
			this.User_MiID = sUser_MiID;
			this.User_MiAlias = sUser_MiAlias;
			this.Create_Time = sTimeCreate;
		}	
		public int getID() {
			return ID;
		}
		public void setID(int iD) {
			ID = iD;
		}
		public String getIMEI() {
			return IMEI;
		}
		public void setIMEI(String iMEI) {
			IMEI = iMEI;
		}
		public String getApp_Package() {
			return App_Package;
		}
		public void setApp_Package(String app_Package) {
			App_Package = app_Package;
		}
		public String getApp_ID() {
			return App_ID;
		}
		public void setApp_ID(String app_ID) {
			App_ID = app_ID;
		}
		public String getApp_Key() {
			return App_Key;
		}
		public void setApp_Key(String app_Key) {
			App_Key = app_Key;
		}
		public String getUser_MiID() {
			return User_MiID;
		}
		public void setUser_MiID(String user_MiID) {
			User_MiID = user_MiID;
		}
		public String getUser_MiAlias() {
			return User_MiAlias;
		}
		public void setUser_MiAlias(String user_MiAlias) {
			User_MiAlias = user_MiAlias;
		}
		public String getCreate_Time() {
			return Create_Time;
		}
		public void setCreate_Time(String create_Time) {
			Create_Time = create_Time;
		}
		
		
		
		
		
		
}
