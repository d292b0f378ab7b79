/*
 * Plain mutable holder for one vessel's identity, owner, position, motion and destination data,
 * with every value kept as a String. Each constructor fills only its own subset of fields and
 * leaves the rest null, so callers must know which constructor built an instance before reading a
 * getter. Position is held two ways: as whole latitude/longitude strings and as separate degree,
 * minute and direction parts. Nothing links the two forms, so setting one never updates the other.
 */
package com.dravotro.v1;

public class VesselModel {
	/**
	 * Fields use capitalised names as they stand; the accessors below map to them one to one.
	 */
	private String VesselObjId;
	private String VesselName;
	private String PositionDate; 
	private String Latitude; 
	private String Longitude;	
	private String OwnerId;	
	private String OwnerName; 
	private String Speed; 
	private String AvgSpeed; 
	private String Heading; 
	private String DestPort; 
	private String ETA; 
	private String IsExec;
	private String IsPort;
	/**
	 * Kept apart from PositionDate: only the five-argument constructor and setDate fill it, and
	 * neither touches PositionDate.
	 */
	private String date;
	private String Lat_Deg;
	private String Lat_Min;
	private String Lat_dir;
	private String Long_Deg;

	private String Long_Min;
	private String Long_Dir;
	private String Phone;
	private String Email;
	/**
	 * Degree, minute and direction parts of latitude and longitude; they are filled only by the
	 * full and the six-argument constructors or by these setters.
	 */
	public String getLat_Deg() {
		return Lat_Deg;
	}

	public void setLat_Deg(String lat_Deg) {
		Lat_Deg = lat_Deg;
	}

	public String getLat_Min() {
		return Lat_Min;
	}

	public void setLat_Min(String lat_Min) {
		Lat_Min = lat_Min;
	}

	public String getLat_dir() {
		return Lat_dir;
	}

	public void setLat_dir(String lat_dir) {
		Lat_dir = lat_dir;
	}

	public String getLong_Deg() {
		return Long_Deg;
	}

	public void setLong_Deg(String long_Deg) {
		Long_Deg = long_Deg;
	}

	public String getLong_Min() {
		return Long_Min;
	}

	public void setLong_Min(String long_Min) {
		Long_Min = long_Min;
	}

	public String getLong_Dir() {
		return Long_Dir;
	}

	public void setLong_Dir(String long_Dir) {
		Long_Dir = long_Dir;
	}

	/**
	 * Leaves every field null, for callers that populate the object through setters.
	 */
	public VesselModel() {
	}

	/**
	 * Fills every field that has an accessor except date, copying each argument unchanged with no
	 * parsing or validation.
	 */
	public VesselModel(String VesselObjId, String VesselName, String OwnerId,
			String OwnerName, String PositionDate, String Latitude, String Longitude,
			String Lat_Deg, String Lat_Min, String Lat_dir, String Long_Deg, String Long_Min,
			String Long_Dir, String Speed, String AvgSpeed, String Heading, String DestPort, String ETA)
	{
		this.VesselObjId = VesselObjId;
		this.VesselName = VesselName;
		this.OwnerId = OwnerId;
		this.OwnerName = OwnerName;
		this.PositionDate = PositionDate;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
		this.Lat_Deg = Lat_Deg;
		this.Lat_Min = Lat_Min;
		this.Lat_dir = Lat_dir;
		this.Long_Deg = Long_Deg;
		this.Long_Min = Long_Min;
		this.Long_Dir = Long_Dir;
		this.Speed = Speed;
		this.AvgSpeed = AvgSpeed;
		this.Heading = Heading;
		this.DestPort = DestPort;
		this.ETA = ETA;
	}



	/**
	 * Takes the vessel name before the vessel id, the reverse of the four-argument constructor, so
	 * arguments swapped here are not caught at compile time because all are Strings. It is also
	 * the only constructor that sets date.
	 */
	public VesselModel(String VesselName, String VesselObjId, String OwnerId,
					   String OwnerName, String date) {

		this.VesselName = VesselName;
		this.date = date;
		this.OwnerId= OwnerId;
		this.VesselObjId = VesselObjId;
		this.OwnerName=OwnerName;


	}

	/**
	 * Identity and owner only; position, speed and date stay null.
	 */
	public VesselModel(String VesselObjId, String VesselName, String OwnerId,
					   String OwnerName) {

		this.VesselName = VesselName;
		this.VesselObjId = VesselObjId;
		this.OwnerId= OwnerId;
		this.OwnerName=OwnerName;


	}

	/**
	 * Position parts only; the vessel id and name stay null, so these instances carry no identity.
	 */
	public VesselModel(String Lat_Deg, String Lat_Min, String Lat_dir, String Long_Deg, String Long_Min,
					   String Long_Dir) {

		this.Lat_Deg = Lat_Deg;
		this.Lat_Min = Lat_Min;
		this.Lat_dir= Lat_dir;
		this.Long_Deg = Long_Deg;
		this.Long_Min = Long_Min;
		this.Long_Dir= Long_Dir;

	}
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public String getVesselObjId() {
		return VesselObjId;
	}

	public void setVesselObjId(String VesselObjId) {
		this.VesselObjId = VesselObjId;
	}
	public String getVesselName() {
		return VesselName;
	}

	public void setVesselName(String VesselName) {
		this.VesselName = VesselName;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String OwnerId) {
		this.OwnerId = OwnerId;
	}

	public String getOwnerName() {
		return OwnerName;
	}

	public void setOwnerName(String OwnerName) {
		this.OwnerName = OwnerName;
	}


	public String getPositionDate() {
		return PositionDate;
	}

	public void setPositionDate(String PositionDate) {
		this.PositionDate = PositionDate;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}
	/**
	 * Speed, average speed, heading and ETA are returned exactly as stored, with no unit
	 * conversion.
	 */
	public String getSpeed() {
		return Speed;
	}

	public void setSpeed(String Speed) {
		this.Speed = Speed;
	}

	public String getAvgSpeed() {
		return AvgSpeed;
	}

	public void setAvgSpeed(String AvgSpeed) {
		this.AvgSpeed = AvgSpeed;
	}

	public String getHeading() {
		return Heading;
	}

	public void setHeading(String Heading) {
		this.Heading = Heading;
	}

	public String getDestPort() {
		return DestPort;
	}

	public void setDestPort(String DestPort) {
		this.DestPort = DestPort;
	}

	public String getETA() {
		return ETA;
	}

	public void setETA(String ETA) {
		this.ETA = ETA;
	}

}
