/*
 * Represents one search result row, which is either a section heading or an entry for a vessel,
 * owner or port. The constructors fill different id fields. getRecordType and getRecordTypeID
 * classify the row by the first positive id, checked in the order vessel, owner, port. They return
 * the matching type code and id.
 */
package com.dravotro.v1;

public class SearchResultsModel {

	private String Title;
	private String Title2;
	private Boolean isHeading;
	private Integer VesselObjID;
	private Integer PortID;
	private Integer OwnerID;
	private String Owner;
	private String Vessel;

	public SearchResultsModel() {

	}

	public SearchResultsModel(String Title,String Title2,Boolean isHeading,Integer VesselObjID,Integer OwnerID, String Owner, String Vessel){
		this.Title = Title;
		this.Title2 = Title2;
		this.Owner = Owner;
		this.Vessel = Vessel;
		this.isHeading = isHeading;
		this.VesselObjID=VesselObjID;
		this.OwnerID=OwnerID;
	}

	/**
	 * Leaves VesselObjID and OwnerID null, so rows built this way classify as PORT.
	 */
	public SearchResultsModel(String Title,String Title2,Boolean isHeading,Integer PortID){
		this.Title = Title;
		this.Title2 = Title2;
		this.isHeading = isHeading;
		this.PortID=PortID;
	}

	public SearchResultsModel(String Title,String Title2,Boolean isHeading,Integer VesselObjID,Integer OwnerID){
		this.Title = Title;
		this.Title2 = Title2;
		this.isHeading = isHeading;
		this.VesselObjID=VesselObjID;
		this.OwnerID=OwnerID;
	}

	public String getVessel() {
		return Vessel;
	}

	public void setVessel(String vessel) {
		this.Vessel = vessel;
	}
	
	public String getOwner() {
		return Owner;
	}

	public void setOwner(String owner) {
		this.Owner = owner;
	}
	
	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public String getTitle2() {
		return Title2;
	}

	public void setTitle2(String Title2) {
		this.Title2 = Title2;
	}

	public Boolean getIsHeading() {
		return isHeading;
	}
	
	public void setIsHeading(Boolean IsHeading) {
		this.isHeading = IsHeading;
	}
	
	public Integer getVesselObjID() {
		return VesselObjID;
	}
	
	public void setVesselObjID(Integer VesselObjID) {
		this.VesselObjID = VesselObjID;
	}
	
	public Integer getOwnerID() {
		return OwnerID;
	}
	
	public void setOwnerID(Integer OwnerID) {
		this.OwnerID = OwnerID;
	}
	
	public String getRecordType(){
		String recType ="";
		// For example, VesselObjID 0 and OwnerID 12 give "OWN". When neither id is positive the
		// result is "PORT", even if PortID is null.
		if (VesselObjID!=null && VesselObjID > 0){
			recType = "VSL";
		}else if(OwnerID!=null && OwnerID > 0){
			recType = "OWN";
		}
		else{
			recType = "PORT";
		}
		return recType;
	}
	
	public Integer getRecordTypeID(){

		// Uses the same precedence as getRecordType. When neither vessel nor owner id is positive
		// it returns PortID, which may be null.
		return VesselObjID != null && VesselObjID > 0 ? VesselObjID 
				: OwnerID != null && OwnerID > 0 ? OwnerID : PortID;

	}
}
