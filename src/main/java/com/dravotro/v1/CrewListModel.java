/*
 * Holds one crew member's list data as plain fields with getters and setters and no logic. The
 * five-argument constructor fills the single Rank string. The eight-argument one fills RankList
 * and DurationList, plus vessel type and duration, and leaves Rank null. Each constructor leaves
 * the fields it does not take null, and the empty constructor leaves them all null.
 */
package com.dravotro.v1;

import helperClass.NameValueModel;

import java.util.List;

public class CrewListModel {

	/**
	 * Each field name matches its getter and setter suffix, for example Crew_Id with getCrew_Id.
	 */
	private String Crew_Id, Name, Rank, Nationality, ImageName, VesselType, VesselDuration;
	/**
	 * Lists of name/value pairs, null unless set through the eight-argument constructor or a
	 * setter.
	 */
	private List<NameValueModel> RankList, DurationList;

	public CrewListModel() {

	}

	public CrewListModel(String Crew_Id, String Name, String Rank, String Nationality,
			 String ImageName) {
		this.Crew_Id = Crew_Id;
		this.Name = Name;
		this.Rank = Rank;
		this.Nationality = Nationality;
		this.ImageName = ImageName;

	}

	/**
	 * Rank is not set here, so objects built this way return null from getRank and carry their
	 * ranks in getRankList.
	 */
	public CrewListModel(String Crew_Id, String Name, List<NameValueModel> RankList, String Nationality,
						 String ImageName, List<NameValueModel> DurationList, String VesselType, String VesselDuration) {
		this.Crew_Id = Crew_Id;
		this.Name = Name;
		this.RankList = RankList;
		this.Nationality = Nationality;
		this.ImageName = ImageName;
		this.DurationList = DurationList;
		this.VesselType = VesselType;
		this.VesselDuration = VesselDuration;

	}

	public String getCrew_Id() {
		return Crew_Id;
	}

	public void setCrew_Id(String Crew_Id) {
		this.Crew_Id = Crew_Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getRank() {
		return Rank;
	}

	public void setRank(String Rank) {
		this.Rank = Rank;
	}

	public String getNationality() {
		return Nationality;
	}

	public void setNationality(String Nationality) {
		this.Nationality = Nationality;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String ImageName) {
		this.ImageName = ImageName;
	}

	public List<NameValueModel> getRankList() {
		return RankList;
	}

	public void setRankList(List<NameValueModel> RankList) {
		this.RankList = RankList;
	}

	public List<NameValueModel> getDurationList() {
		return DurationList;
	}

	public void setDurationList(List<NameValueModel> DurationList) {
		this.DurationList = DurationList;
	}

	public String getVesselType() {
		return VesselType;
	}

	public void setVesselType(String VesselType) {
		this.VesselType = VesselType;
	}

	/**
	 * VesselDuration is filled only by the eight-argument constructor or this setter.
	 */
	public String getVesselDuration() {return VesselDuration;} public void setVesselDuration(String VesselDuration) {this.VesselDuration = VesselDuration;}

}
