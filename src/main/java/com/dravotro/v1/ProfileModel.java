/*
 * Holds a profile's id, name and image reference. The two constructors that take a Context also
 * write profile details into the session as a side effect. The owner-only constructor stores the
 * given owner ID and the owner name looked up through HomeDBHelper. The five-argument constructor
 * also stores the user ID, user name and an image path from CommonFunctions.
 */
package com.dravotro.v1;

import android.content.Context;

import helperClass.CommonFunctions;
import helperClass.SessionManager;

import sqlHelper.HomeDBHelper;

public class ProfileModel {

	private String Id;
	private String Name;
	private String Image_Url;
	private SessionManager session;
	private CommonFunctions common;


	public ProfileModel() {

	}

	public ProfileModel(String Id,String Name,String Image){
		this.Id = Id;
		this.Name = Name;
		this.Image_Url = Image;
	}

	public ProfileModel(Context _context,String Id,String Name,String Image,String SelectedOwnerID) {
		session = new SessionManager(_context);
		common = new CommonFunctions(_context);

		HomeDBHelper objHmDBHelper = new HomeDBHelper(_context);
		this.Id = Id;
		this.Name = Name;
		this.Image_Url = Image;

		session.setOwnerID(SelectedOwnerID);

		session.setOwnerName(objHmDBHelper.getOwnerName(SelectedOwnerID));

		// Integer.parseInt throws NumberFormatException for a non-numeric Id; this sits outside
		// the try, so the owner fields are already written when it fails.
		session.setUserID(Integer.parseInt(this.Id));
		session.setUserName(this.Name);

		try
			{
				// matches("") is true only for an empty string. An empty or literal "null" image
				// stores an empty path, while a null Image throws inside the try and also ends up
				// as "".
				if(!(Image.matches("") || Image.equals("null")))
				{
					String imagpath = common.setProfileImage(Image);
					session.setUserImagePath (imagpath);
				}
				else
				{
					session.setUserImagePath("");
				}
				
			}
		catch (Exception ex)
			{
				session.setUserImagePath("");	
			}
		
	}

	public ProfileModel(Context _context, String SelectedOwnerID) {
		session = new SessionManager(_context);
		common = new CommonFunctions(_context);

		HomeDBHelper objHmDBHelper = new HomeDBHelper(_context);
		
		session.setOwnerID(SelectedOwnerID);
		session.setOwnerName(objHmDBHelper.getOwnerName(SelectedOwnerID));

	}

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getImage_Url() {
		return Image_Url;
	}

	public void setImage_Url(String Image_Url) {
		this.Image_Url = Image_Url;
	}

	

}
