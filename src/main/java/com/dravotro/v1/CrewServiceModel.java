/*
 * Holds one row of a crew member's service list for CrewServiceAdapter as plain string fields with
 * getters and setters. IsTitle and Category decide how the adapter draws the row. An IsTitle of
 * exactly "Y" makes a title showing Title; any other value makes a detail line showing Company,
 * Rank_Name, Vessel_Name with Vessel_Sub_Type, and Duration.
 */
package com.dravotro.v1;

public class CrewServiceModel {

	/**
	 * Every field is a String, including the IsTitle flag; the no-argument constructor leaves them
	 * all null.
	 */
	private String Crew_Id, Company, Rank_Name, Vessel_Name, Vessel_Sub_Type, Duration, Title, IsTitle, Category;


	public CrewServiceModel() {

	}

	/**
	 * Takes its arguments in field order; CrewServiceAdapter never reads Crew_Id.
	 */
	public CrewServiceModel(String Crew_Id, String Company, String Rank_Name, String Vessel_Name,
							String Vessel_Sub_Type, String Duration, String Title, String IsTitle, String Category) {

		this.Crew_Id = Crew_Id;
		this.Company = Company;
		this.Rank_Name = Rank_Name;
		this.Vessel_Name = Vessel_Name;
		this.Vessel_Sub_Type = Vessel_Sub_Type;
		this.Duration = Duration;
		this.Title = Title;
		this.IsTitle = IsTitle;
		this.Category = Category;
	}

	public String getCrew_Id() {
		return Crew_Id;
	}

	public void setCrew_Id(String Crew_Id) {
		this.Crew_Id = Crew_Id;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String Company) {
		this.Company = Company;
	}

	public String getRank_Name() {
		return Rank_Name;
	}

	public void setRank_Name(String Rank_Name) {
		this.Rank_Name = Rank_Name;
	}

	public String getVessel_Name() {
		return Vessel_Name;
	}

	public void setVessel_Name(String Vessel_Name) {
		this.Vessel_Name = Vessel_Name;
	}

	public String getVessel_Sub_Type() {
		return Vessel_Sub_Type;
	}

	public void setVessel_Sub_Type(String Vessel_Sub_Type) {
		this.Vessel_Sub_Type = Vessel_Sub_Type;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String Duration) {
		this.Duration = Duration;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getIsTitle() {
		return IsTitle;
	}

	public void setIsTitle(String IsTitle) {
		this.IsTitle = IsTitle;
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String Category) {
		this.Category = Category;
	}
}
