/*
 * Holds the app's static endpoint settings. The server base URL is read from the URL_SERVER system
 * property, with a built-in default, and each endpoint field appends its own path to that base.
 */
package com.dravotro.v1;

public class AppConfig {
    /**
     * System.getProperty returns the default only when the property is unset. The base ends with a
     * slash, so the paths below are appended without one.
     */
    public static String URL_SERVER = System.getProperty("URL_SERVER", "https://mobile-api.example/vtmobileservicebridge/api/");
    /**
     * Each derived URL is built once, when the class initializes, in declaration order. Assigning
     * URL_SERVER afterwards leaves this field and every one below it unchanged.
     */
    public static String URL_LOGIN = URL_SERVER + "HomeBridge/LoginRequest";
    public static String URL_HOME = URL_SERVER + "HomeBridge/HomeRequest";
    public static String URL_FETCH_QUESTIONAIRE = URL_SERVER + "Incident/FetchQuestionarie";
    public static String URL_FETCH_INCIDENT_HISTORY = URL_SERVER + "Incident/FetchIncidentHistory";
    public static String URL_FETCH_CONTACTS = URL_SERVER + "Incident/FetchContacts";
    public static String URL_FETCH_CONTACT_IMAGE = URL_SERVER + "Incident/DownloadImage";
    public static String URL_SUBMIT_INCIDENT_REPORT = URL_SERVER + "Incident/SubmitReport";
    public static String URL_FETCH_INCIDENT_DETAILS = URL_SERVER + "Incident/FetchIncidentDetails";
    public static String URL_FETCH_PORTS = URL_SERVER + "VesselBridge/FetchPorts";
    public static String URL_SEND_REPORT_NOTIFICATION = URL_SERVER + "Incident/SendReportNotification";
    public static String URL_FETCH_PORT_VESSELS = URL_SERVER + "VesselBridge/FetchPortVesselsList";
    public static String URL_LOGOUT = URL_SERVER + "HomeBridge/LogoutVesselTracker";
    public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Used as the snackbar text when a request in CrewDetailsFragment fails.
     */
    public static String NO_INTERNET = "You are currently offline.";
    public static long TIME_TO_REFRESH = 300000;
}
