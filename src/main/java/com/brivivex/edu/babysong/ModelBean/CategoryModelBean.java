package com.brivivex.edu.babysong.ModelBean;

/**
 * Plain holder for one category record. Ints start at 0 and strings stay null until set. No setter
 * checks or converts its value.
 */
public class CategoryModelBean
{
	private int Cate_ID = 0;
	private String Category_Name;
	private int Parent_ID = 0;
	private int Order_ID = 0;
	private String Description;
	private String Image_Url;
	private String Create_Time;
	
	public CategoryModelBean() {
		super();
	}

	/**
	 * Arguments are stored one-to-one in field order, with no validation. Null strings and any int
	 * values are kept exactly as passed.
	 */
	public CategoryModelBean(int iCateID,
			String sCateName,
			int iParentID,
			int iOrderID,
			String sDescription,
			String sImageUrl,
			String sTimeCreate) {
		super();
		this.Cate_ID = iCateID;
		this.Category_Name = sCateName;
		this.Parent_ID = iParentID;
		this.Order_ID = iOrderID;
		this.Description = sDescription;
		this.Image_Url = sImageUrl;
		this.Create_Time = sTimeCreate;
	}

	/**
	 * @return the Cate_ID
	 */
	public int getCate_ID() {
		return Cate_ID;
	}

	/**
	 * @param Cate_ID the Cate_ID to set
	 */
	public void setCate_ID(int cate_ID) {
		Cate_ID = cate_ID;
	}

	/**
	 * @return the Category_Name
	 */
	public String getCategory_Name() {
		return Category_Name;
	}

	/**
	 * @param Category_Name the Category_Name to set
	 */
	public void setCategory_Name(String category_Name) {
		Category_Name = category_Name;
	}

	/**
	 * @return the Parent_ID
	 */
	public int getParent_ID() {
		return Parent_ID;
	}

	/**
	 * @param Parent_ID the Parent_ID to set
	 */
	public void setParent_ID(int parent_ID) {
		Parent_ID = parent_ID;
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
	 * @return the description
	 */
	public String getDescription() {
		return Description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * @return the Image_Url
	 */
	public String getImage_Url() {
		return Image_Url;
	}

	/**
	 * @param Image_Url the Image_Url to set
	 */
	public void setImage_Url(String image_Url) {
		Image_Url = image_Url;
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
