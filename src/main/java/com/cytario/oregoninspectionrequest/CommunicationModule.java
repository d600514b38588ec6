package com.cytario.oregoninspectionrequest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cytario.oregoninspectionrequest.datastructures.Address;
import com.cytario.oregoninspectionrequest.datastructures.Category;
import com.cytario.oregoninspectionrequest.datastructures.CategoryManager;
import com.cytario.oregoninspectionrequest.datastructures.Condition;
import com.cytario.oregoninspectionrequest.datastructures.ErrorReport;
import com.cytario.oregoninspectionrequest.datastructures.Inspection;
import com.cytario.oregoninspectionrequest.datastructures.InspectionComparatorDate;
import com.cytario.oregoninspectionrequest.datastructures.InspectionManager;
import com.cytario.oregoninspectionrequest.datastructures.Permit;
import com.cytario.oregoninspectionrequest.datastructures.PermitComparatorDate;
import com.cytario.oregoninspectionrequest.datastructures.PermitManager;
import com.cytario.oregoninspectionrequest.datastructures.PermitType;
import com.cytario.oregoninspectionrequest.datastructures.UserDetails;
import com.cytario.oregoninspectionrequest.fragments.FragmentInspection;
import com.cytario.oregoninspectionrequest.fragments.FragmentPermit;
import com.cytario.oregoninspectionrequest.requestpermit.RequestPermitTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class takes care of all the communication between application and back-end
 */
public class CommunicationModule {
	
	
	/**
	 * load auth token from back-end for Generic General login
	 *
	 * @param activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param progress dialog object to be dismissed within the scope of the App
	 */
	public void loadGenericLogin(final Activity activity,
			final Task task,
			final int TASK_ID,
			final ProgressDialog progress) {

		// Handler binds to the looper of the calling thread, so every method here must be called
		// from the main thread. The completion runnable then runs there and may show toasts and
		// touch views. This method logs in with the app's fixed account for generic search and
		// keeps the token in Common.genericUserDetail.
		final Handler handler = new Handler();

		// One ErrorReport is written by the worker thread and read by the completion runnable. The
		// runnable is posted only after the worker has finished writing it.
		final ErrorReport errorReport = new ErrorReport();
		// Only the first set flag is acted on, in this order. tokenExpired is not checked here, so
		// a 401 answer reaches onTaskComplete with tokenExpired set. The dialog is dismissed only
		// on the error paths.
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.parsingError) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.timeout) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.unAuthorized) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
			} else {
				task.onTaskComplete(TASK_ID, errorReport);
			}
		};

		Thread authTokenThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/***** construct url string and replace blank space with %20 **********/
						String strURL = (Constants.URL + Constants.URL_LOGIN_AGENCY).replaceAll(" ", "%20");

						/**** create http client object and http post post object *************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						// Constants.TIMEOUT_VALUE is in milliseconds, both for connecting and for
						// waiting on data.
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");

						/*** build name value pair and set URL encoded form in post request ****/
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", Constants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", Constants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", "run_generic_search"));
						nameValuePairs.add(new BasicNameValuePair("agency_name", Constants.ACCELA_AGENCY_NAME));

						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						// InputStreamReader without a charset uses the platform default, which is
						// UTF-8 on Android.
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						// A read error is only printed, and whatever was read so far is still
						// parsed below.
						try {
							while ((line = br.readLine()) != null) {
								// readLine strips line breaks, so one newline is added back per
								// line. The body therefore always ends with a newline, which the
								// JSON parser ignores.
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						JSONObject json = null;
						try {
							json = new JSONObject(strJSONResponse);
							// A body containing code is an error envelope: status 401 maps to
							// tokenExpired, 500 to unAuthorized, and any other status sets no
							// flag. The same mapping is used by the other calls that check code.
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								if (json.has("error_description")) {
									// error_description sets only errorMessage and no flag, so the
									// runnable still calls onTaskComplete.
									errorReport.errorMessage = json.getString("error_description");
								} else if (json.has("access_token")) {
									/*** initialize common static userDetail object and store tokenData ***/
									String authToken = json.getString("access_token");
									// An empty token clears genericUserDetail to null instead of
									// storing an empty one. Both outcomes are persisted.
									if (authToken.equals("")) {
										Common.genericUserDetail = null;
									} else {
										Common.genericUserDetail = new UserDetails();
										Common.genericUserDetail.setToken(authToken);
									}
									Common.serializeUserDetails();
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (ConnectTimeoutException e) {
						// Only a connect timeout lands here. A read timeout from setSoTimeout
						// arrives as java.net.SocketTimeoutException and is reported by the next
						// catch as parsingError.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				// When activity is null nothing is posted, and the task never hears back.
				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		// Returns at once; the result arrives through task on the main thread.
		authTokenThread.start();
	}
	
	/**
	 * load auth token from back-end
	 *
	 * @param activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param progress dialog object to be dismissed within the scope of the App
	 */
	public void loadAgencyLogin(final Activity activity,
			final Task task,
			final int TASK_ID,
			final ProgressDialog progress,
			final String agencyName) {

		// Gets a token for agencyName with the app's fixed grant and stores it in
		// Common.agencyUserDetail under that name. Unlike loadGenericLogin, the task is called on
		// every outcome, errors included. The dialog is dismissed only on errors, so after a
		// success the caller closes it.
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.parsingError) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.timeout) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.unAuthorized) {
				if (progress != null) {
					progress.dismiss();
				}
			}
			// Reached on every path, after the dialog was dismissed for any error, so the task has
			// to inspect errorReport itself.
			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread authTokenThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/***** construct url string and replace blank space with %20 **********/
						String strURL = (Constants.URL + Constants.URL_LOGIN_AGENCY).replaceAll(" ", "%20");

						/**** create http client object and http post post object *************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");

						/*** build name value pair and set URL encoded form in post request ****/
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("agency_name", agencyName));
						nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", Constants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", Constants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", Constants.ACCELA_SCOPE));

						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						// The agency's old token is cleared before the response is examined. Any
						// failure from here on leaves the agency without a token, so the next call
						// that checks agencyUserDetail logs in again. A failure before this line,
						// such as a connect timeout, keeps the old token.
						Common.agencyUserDetail.put(agencyName, null);

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						JSONObject json = null;
						try {
							json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									// tokenExpired is not checked in the runnable; the task sees
									// it in errorReport.
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								if (json.has("access_token")) {
									String strAuthToken = json.getString("access_token");
									if (strAuthToken.equals("")) {
										// An empty token is stored as null, the same as having no
										// token.
										Common.agencyUserDetail.put(agencyName, null);
									} else {
										Common.agencyUserDetail.put(agencyName, strAuthToken);
									}
									// Written out only after a token response. On an error
									// response, the cleared entry changes the map in memory only.
									Common.serializeUserDetails();
								} else if (json.has("error")) {
									if (json.has("error_description")) {
										errorReport.errorMessage = json.getString("error_description");
									}
									errorReport.parsingError = true;
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		authTokenThread.start();
	}

	/**
	 * load auth token from back-end
	 *
	 * @param activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param progress dialog object to be dismissed within the scope of the App
	 */
	public void loginACA(final Activity activity,
			final Task task,
			final int TASK_ID,
			final ProgressDialog progress,
			final String username,
			final String password,
			final String agencyName) {

		// Logs in an ACA citizen with the given credentials for agencyName. On success the token
		// is kept in Common.loggedInACAUserDetails and under agencyName in agencyUserDetail.
		// Nothing is persisted here.
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.parsingError) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.timeout) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.unAuthorized) {
				if (progress != null) {
					progress.dismiss();
				}
			}
			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread authTokenThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/***** construct url string and replace blank space with %20 **********/
						String strURL = (Constants.URL + Constants.URL_LOGIN_AGENCY).replaceAll(" ", "%20");

						/**** create http client object and http post post object *************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");

						/*** build name value pair and set URL encoded form in post request ****/
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", "YOUR_ACA_CLIENT_ID"));
						nameValuePairs.add(new BasicNameValuePair("client_secret", "YOUR_ACA_CLIENT_SECRET"));
						nameValuePairs.add(new BasicNameValuePair("agency_name", agencyName));
						nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", username));
						nameValuePairs.add(new BasicNameValuePair("password", password));
						nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", "records contacts users"));
						nameValuePairs.add(new BasicNameValuePair("id_provider", Constants.ACCELA_ACA_CITIZEN));

						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						JSONObject json = null;
						try {
							json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								if (json.has("access_token")) {
									// A fresh UserDetails replaces the old one as soon as
									// access_token is present. With an empty token it stays
									// without a token or a user.
									Common.loggedInACAUserDetails = new UserDetails();
									String strAuthToken = json.getString("access_token");
									if (!strAuthToken.equals("")) {
										Common.loggedInACAUserDetails.setToken(strAuthToken);
										Common.loggedInACAUserDetails.setUser(username);
										// This overwrites any token loadAgencyLogin stored for the
										// same agency, so later agency calls for it run with this
										// user's token.
										Common.agencyUserDetail.put(agencyName, strAuthToken);
									}
								} else if (json.has("error")) {
									if (json.has("error_description")) {
										errorReport.errorMessage = json.getString("error_description");
									}
									errorReport.parsingError = true;
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		authTokenThread.start();
	}

	/**
	 * load auth token from back-end
	 *
	 * @param activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param progress dialog object to be dismissed within the scope of the App
	 */
	public void login(final Activity activity,
			final Task task,
			final int TASK_ID,
			final ProgressDialog progress,
			final String username,
			final String password) {

		// Logs in with the given credentials against Constants.ACCELA_SCRIPT_AGENCY_NAME. The
		// token goes into Common.loggedInRequestPermitUserDetails, which several request-permit
		// calls below send as Authorization.
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.parsingError) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.timeout) {
				if (progress != null) {
					progress.dismiss();
				}
			} else if (errorReport.unAuthorized) {
				if (progress != null) {
					progress.dismiss();
				}
			}
			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread authTokenThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/***** construct url string and replace blank space with %20 **********/
						String strURL = (Constants.URL + Constants.URL_LOGIN_AGENCY).replaceAll(" ", "%20");

						/**** create http client object and http post post object *************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");

						/*** build name value pair and set URL encoded form in post request ****/
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("agency_name", Constants.ACCELA_SCRIPT_AGENCY_NAME));
						nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", username));
						nameValuePairs.add(new BasicNameValuePair("password", password));
						nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
						// All scopes go in one value, separated by single spaces.
						nameValuePairs.add(new BasicNameValuePair("scope", "records search_records get_settings_inspection_type global_search inspections payments professionals run_generic_search users get_available_inspection_dates run_emse_script"));

						// The one-argument UrlEncodedFormEntity encodes with ISO-8859-1, so a
						// username or password with characters outside that set does not arrive
						// unchanged.
						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						JSONObject json = null;
						try {
							json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								if (json.has("access_token")) {
									// As with loginACA, the old UserDetails is replaced even when
									// the token is empty.
									Common.loggedInRequestPermitUserDetails = new UserDetails();
									String strAuthToken = json.getString("access_token");
									if (!strAuthToken.equals("")) {
										Common.loggedInRequestPermitUserDetails.setToken(strAuthToken);
										Common.loggedInRequestPermitUserDetails.setUser(username);
									}
								} else if (json.has("error")) {
									if (json.has("error_description")) {
										errorReport.errorMessage = json.getString("error_description");
									}
									errorReport.parsingError = true;
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		authTokenThread.start();
	}
	
	/**
	 * load the records depending on search parameters by fetching from back-end
	 * This method is part of Asynchronous service which takes care of api call in background thread
	 * and provides callback interface methods for called to handle the response data returned from APIs
	 *
	 * @param activity caller activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param text
	 */
	public void loadPermitRecordsFromBackend(final Activity activity,
			final Task task,
			final int TASK_ID,
			final String text,
			final String strstreetNo,
			final String strStreetName,
			final String typeText,
			final ProgressDialog progress) {

		// Runs a paged record search for the current Common.permitType and merges the page into
		// FragmentPermit.permitManager. Common.genericUserDetail must hold a token; when it is
		// null, the getToken call throws inside the try and the result is reported as
		// parsingError.
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.parsingError) {
				// Here a parse failure is shown to the user as no records found, not as a parse
				// error.
				Toast.makeText(activity, activity.getString(R.string.txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.timeout) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.tokenExpired) {
				// An expired token starts the generic login with TASK_LOGIN and keeps the dialog
				// open. The search is not retried here, so the task receives TASK_LOGIN instead of
				// TASK_ID.
				loadGenericLogin(activity, task, Constants.TASK_LOGIN, progress);
				return;
			} else if (errorReport.unAuthorized) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.recordsFound == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
			}

			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadRecordsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/**** build url string based on the criteria using which search will be ***/
						/**** performed and replace blank space with %20 ************************/
						String strURL = "";

						// Common.permitType is read here for the URL and again below for the body.
						// Both reads must see the same type. If it matches none of the three,
						// strURL stays empty and no body is attached.
						if (Common.permitType == Common.PERMIT_TYPE.LIECENSE_NUMBER) {
							// Each page asks for 10 rows starting at Common.PAGE_OFFSET, with
							// addresses expanded in the same call.
							strURL = Constants.URL + Constants.URL_SEARCH_GENERIC_RECORDS_BY_LICENSE + "offset=" + Common.PAGE_OFFSET + "&limit=10&expand=addresses";
						} else if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {
							strURL = Constants.URL + Constants.URL_SEARCH_GENERIC_RECORDS_BY_ADDRESS + "offset=" + Common.PAGE_OFFSET + "&limit=10&expand=addresses";
						} else if (Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER) {
							strURL = Constants.URL + Constants.URL_SEARCH_GENERIC_RECORDS_BY_PERMIT + "offset=" + Common.PAGE_OFFSET + "&limit=10&expand=addresses";
						}
						strURL = strURL.replaceAll(" ", "%20");

						/***** create http client object and http post request object is trying **
						 ***** to create a post request to services *****************************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object *************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request ******************/
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// The token goes into Authorization as stored, with no scheme prefix.
						request.setHeader("Authorization", Common.genericUserDetail.getToken());

						/*** build json object using parameters and set the post body ***/
						JSONObject jsonObject = new JSONObject();
						SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
						Calendar calOpenDateStart = Calendar.getInstance();
						Calendar calOpenDateEnd = Calendar.getInstance();
						// The open-date window runs from five years back up to today, formatted
						// MM/dd/yyyy. Calendar.add clamps the day, so a search run on 29 February
						// starts from 28 February five years earlier.
						calOpenDateStart.add(Calendar.YEAR, -5);

						jsonObject.put("MODULE", typeText);
						// These seven status values and ACA_RESTRICTED=Y are sent on every search,
						// whatever the search type.
						jsonObject.put("EXCLUDED_STATUS", "Finaled");
						jsonObject.put("EXCLUDED_STATUS_2", "Auth. Sent");
						jsonObject.put("EXCLUDED_STATUS_3", "Closed");
						jsonObject.put("EXCLUDED_STATUS_4", "Void");
						jsonObject.put("EXCLUDED_STATUS_5", "Withdrawn");
						jsonObject.put("EXCLUDED_STATUS_6", "Inactive");
						jsonObject.put("EXCLUDED_STATUS_7", "Expired");
						jsonObject.put("ACA_RESTRICTED", "Y");

						jsonObject.put("OPENDATE_START", dateFormat.format(calOpenDateStart.getTime()));
						jsonObject.put("OPENDATE_END", dateFormat.format(calOpenDateEnd.getTime()));

						if (Common.permitType == Common.PERMIT_TYPE.LIECENSE_NUMBER) {
							jsonObject.put("LIC_NUMBER", text);
							request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
						} else if (Common.permitType == Common.PERMIT_TYPE.ADDRESS) {
							// Street number and name are sent only when non-empty; with both
							// empty, the body carries only the common keys. Both strings must be
							// non-null for an address search, or length() throws and the call ends
							// as parsingError.
							if (strStreetName.length() > 0 && strstreetNo.length() > 0) {
								jsonObject.put("B1_HSE_NBR_START", strstreetNo);
								jsonObject.put("B1_STR_NAME", strStreetName);
							} else if (strstreetNo.length() > 0) {
								jsonObject.put("B1_HSE_NBR_START", strstreetNo);
							} else if (strStreetName.length() > 0) {
								jsonObject.put("B1_STR_NAME", strStreetName);
							}
							request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
						} else if (Common.permitType == Common.PERMIT_TYPE.PERMIT_NUMBER) {
							jsonObject.put("RECORD_ID", text);
							request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
						}

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						try {
							JSONObject json = new JSONObject(strJSONResponse);

							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								// A body without code and with a status other than 200 sets no
								// flag and leaves the list unchanged.
								int intStatus = json.getInt("status");

								if (intStatus == 200) {

									boolean hasMore = json.getJSONObject("page").getBoolean("hasmore");
									// hasmore is kept in a static field on FragmentPermit for the
									// next page request. A missing page object throws and ends as
									// parsingError.
									FragmentPermit.hasMore = hasMore;
									JSONArray jsonArry = json.getJSONArray("result");

									// getJSONArray throws instead of returning null, so only the
									// empty case reaches the else branch.
									if (jsonArry != null && jsonArry.length() > 0) {

										PermitManager tempPermitList = new PermitManager();
										for (int i = 0; i < jsonArry.length(); i++) {
											Permit permit = new Permit();

											/*** parse json object and get properties for all records ***/
											JSONObject jsonObjRecords = jsonArry.getJSONObject(i);
											if (jsonObjRecords.has("RECORD_ID")) {
												permit.setId(jsonObjRecords.getString("RECORD_ID"));
											}
											if (jsonObjRecords.has("AGENCY_ID")) {
												permit.setAgencyId(jsonObjRecords.getString("AGENCY_ID"));
											}
											if (jsonObjRecords.has("AGENCY_NAME")) {
												permit.setAgencyName(jsonObjRecords.getString("AGENCY_NAME"));
											}
											if (jsonObjRecords.has("ADDRESS")) {
												permit.setAddressString(jsonObjRecords.getString("ADDRESS"));
											}
											if (jsonObjRecords.has("DESCRIPTION")) {
												permit.setDescription(jsonObjRecords.getString("DESCRIPTION"));
											}
											if (jsonObjRecords.has("STATUS")) {
												permit.setStatus(jsonObjRecords.getString("STATUS"));
											}
											if (jsonObjRecords.has("PERMIT_NO")) {
												permit.setCustomId(jsonObjRecords.getString("PERMIT_NO"));
											}
											if (jsonObjRecords.has("PROJECT")) {
												permit.setProjectName(jsonObjRecords.getString("PROJECT"));
											}
											if (jsonObjRecords.has("PERMIT_TYPE_FULL")) {
												permit.setTypeId(jsonObjRecords.getString("PERMIT_TYPE_FULL"));
											}
											if (jsonObjRecords.has("PERMIT_TYPE")) {
												permit.setTypeDisplay(jsonObjRecords.getString("PERMIT_TYPE"));
											}
											if (jsonObjRecords.has("INSPECTION_GROUP")) {
												permit.setInspectionGroup(jsonObjRecords.getString("INSPECTION_GROUP"));
											}
											if (jsonObjRecords.has("OPEN_DATE")) {
												String dateStr = jsonObjRecords.getString("OPEN_DATE");
												// OPEN_DATE must match this pattern down to the
												// milliseconds. One unparsable date throws and drops
												// the whole page, because the page is merged only
												// after every row has parsed. The value is read in
												// the device's time zone, and the stored millisecond
												// stamp follows from that.
												SimpleDateFormat curFormater = new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS");
												Date dateObj = curFormater.parse(dateStr);
												// Only the yyyy-MM-dd part is kept as the opened
												// date; the time of day is dropped.
												SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
												String newDateStr = postFormater.format(dateObj);
												permit.setOpenedDate(newDateStr);
												long unixTime = dateObj.getTime();
												permit.setDateTimeStamp(String.valueOf(unixTime));
											}

											tempPermitList.addPermit(permit);
										}
										// A trailing row named LoadMore is removed before the new
										// page is appended, so it never ends up between pages.
										if (FragmentPermit.permitManager.getSize() > 0) {
											if (FragmentPermit.permitManager.getPermitAt(FragmentPermit.permitManager.getSize() - 1).getName().equalsIgnoreCase("LoadMore")) {
												FragmentPermit.permitManager.removePermitAt(FragmentPermit.permitManager.getSize() - 1);
											}
										}
										// Only the rows already held are sorted by
										// PermitComparatorDate. The new page is appended after the
										// sort, in the order the server returned it.
										Collections.sort(FragmentPermit.permitManager.getPermitList(), new PermitComparatorDate());
										FragmentPermit.permitManager.addCollection(tempPermitList);

										errorReport.recordsFound = true;
									} else {
										errorReport.recordsFound = false;
									}
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				/***** execute the runnable handler and let the UI update call ****************/
				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadRecordsThread.start();
	}
	
	/**
	 * load the ASI status of a record by fetching from back-end
	 * This method is part of Asynchronous service which takes care of api call in background thread
	 * and provides callback interface methods for called to handle the response data returned from APIs
	 *
	 * @param activity caller activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit   permit object whom to update the allow inspection prior to permit issuance ASI status
	 */
	public void loadASIFromRecordId(final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit) {

		/***** check if user is logged for API or not and then proceed *******************/
		if (Common.agencyUserDetail.get(permit.getAgencyId()) == null) {
			// With no token yet for the permit's agency, this starts the agency login with
			// TASK_AGENCY_LOGIN_ASI and stops. The task then gets that id instead of TASK_ID, and
			// the caller has to call again afterwards.
			new CommunicationModule().loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN_ASI, null, permit.getAgencyId());
			return;
		}

		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		// Flags other than tokenExpired reach the task unchanged. The empty branches only fix the
		// order in which flags are considered.
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {

			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				// An expired token re-runs the agency login with TASK_AGENCY_LOGIN_ASI, and
				// TASK_ID is not reported for this call.
				loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN_ASI, null, permit.getAgencyId());
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadASIThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						// URL_ASI holds "_____" where the record id goes, and String.replace fills
						// every occurrence.
						String strURL = (Constants.URL + Constants.URL_ASI.replace("_____", permit.getId())).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						/***** create http url connection object and set the header properties **/
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// The token is read again on the worker thread; the check above ran only
						// once, before the thread started.
						con.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						/***** get input stream from the http url connection object **********/
						InputStream is = Common.validateHeaderFields(con);
						BufferedInputStream inStream = new BufferedInputStream(is);

						/* read the response data to buffer ************************/
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						// Reads one byte per call from the buffered stream. The 400 passed to
						// ByteArrayBuffer is only the starting capacity; the buffer grows as
						// needed.
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = new String(baf.toByteArray());

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						try {
							JSONObject json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								// A missing ASIs, subGroups or items array, or an item without id
								// or value, throws and ends as parsingError. permit may already
								// have been updated by then.
								JSONArray jArrayASIS = json.getJSONArray("ASIs");
								if (jArrayASIS.length() > 0) {
									for (int i = 0; i < jArrayASIS.length(); i++) {
										JSONObject jObjASI = jArrayASIS.getJSONObject(i);
										JSONArray jArraySubGroups = jObjASI.getJSONArray("subGroups");
										for (int j = 0; j < jArraySubGroups.length(); j++) {
											JSONObject jObjSubGroups = jArraySubGroups.getJSONObject(j);
											JSONArray jArrayItems = jObjSubGroups.getJSONArray("items");
											for (int k = 0; k < jArrayItems.length(); k++) {
												JSONObject jObjItems = jArrayItems.getJSONObject(k);
												// Matched by item id, ignoring case. The flag is
												// only ever set to true here and never cleared, so a
												// permit that had it keeps it.
												if (jObjItems.getString("id").equalsIgnoreCase("Allow.cInspections.cPrior.cto.cPermit.cIssuance")) {
													if (jObjItems.getString("value").equalsIgnoreCase("CHECKED")) {
														permit.setAllowInspectionsPriortoPermitIssuance(true);
														// This break leaves only the items loop; the
														// subgroup and ASI loops keep running.
														break;
													}
												}
											}
										}
									}
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadASIThread.start();
	}


	/**
	 * load addresses of a record
	 *
	 * @param activity caller activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit   permit record object whom to update the address blob
	 * @param progress dialog ui object whom to dismiss internally
	 */
	public void loadAddressesFromRecordId(final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit,
			final ProgressDialog progress) {

		// Looks up the record's addresses with the agency token. The chosen display string goes
		// into the matching row of FragmentPermit.permitManager, not into the permit argument.
		final Handler handler = new Handler();

		/***** create a runnable thread object and provide implementation for it **********/
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.parsingError) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.timeout) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			} else if (errorReport.tokenExpired) {
				// On an expired token the agency login runs with TASK_AGENCY_LOGIN, the same task
				// and the same dialog. This call is not repeated, and TASK_ID is not reported.
				loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN, progress, permit.getAgencyId());
				return;
			} else if (errorReport.unAuthorized) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
				if (progress != null) {
					progress.dismiss();
				}
				return;
			}
			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadAddressesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {

						/***** construct url string and replace blank space with %20 **********/
						String strURL = (Constants.URL + Constants.URL_ADDRESS + permit.getId() + "/addresses?lang=" + Common.lang).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						/***** create http url connection object and set the header properties **/
						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// Unlike loadASIFromRecordId, nothing checks that a token exists for the
						// agency before this request.
						con.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						/***** get input stream from the http url connection object **********/
						InputStream is = Common.validateHeaderFields(con);
						BufferedInputStream inStream = new BufferedInputStream(is);

						/* read the response data to buffer ************************/
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = new String(baf.toByteArray());

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						try {
							JSONObject json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								JSONArray jArrayAddress = json.getJSONArray("addresses");
								if (jArrayAddress.length() > 0) {
									// After the loop, isPrimary holds the value read from the last
									// item the loop visited. The fallback below depends on that.
									String isPrimary = "FALSE";
									for (int i = 0; i < jArrayAddress.length(); i++) {
										JSONObject jObjAddress = jArrayAddress.getJSONObject(i);
										// getString throws when an item lacks isPrimary, which
										// ends the whole parse as parsingError.
										isPrimary = jObjAddress.getString("isPrimary");
										if (isPrimary.equalsIgnoreCase("TRUE")) {
											for (int j = 0; j < FragmentPermit.permitManager.getSize(); j++) {
												// Rows are matched by getIdManaged against the
												// permit's id, ignoring case. If no row matches,
												// nothing is written.
												if (FragmentPermit.permitManager.getPermitAt(j).getIdManaged().equalsIgnoreCase(permit.getId())) {
													FragmentPermit.permitManager.getPermitAt(j).setAddressString(jObjAddress.getString("display"));
													break;
												}
											}
											// Stops at the first primary address, so when several
											// are primary only the first is used.
											break;
										}
									}
									// This runs when no item was primary, but only if the last
									// item's isPrimary reads FALSE in any case. Any other non-TRUE
									// value there leaves the address unchanged. The fallback takes
									// the first address, not the last.
									if (isPrimary.equalsIgnoreCase("FALSE")) {
										JSONObject jObjAddress = jArrayAddress.getJSONObject(0);
										for (int j = 0; j < FragmentPermit.permitManager.getSize(); j++) {
											if (FragmentPermit.permitManager.getPermitAt(j).getIdManaged().equalsIgnoreCase(permit.getId())) {
												FragmentPermit.permitManager.getPermitAt(j).setAddressString(jObjAddress.getString("display"));
												break;
											}
										}
									}

								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadAddressesThread.start();
	}
	
	/**
	 * load the inspections of a record from the back-end, this thread have references to various componentes
	 * which fetch the inspections(FragmentInspection,ActivityPermitInspection etc)
	 * <p/>
	 * This method is part of Asynchronous service which takes care of api call in background thread
	 * and provides callback interface methods for called to handle the response data returned from APIs
	 *
	 * @param recordId the object id of required record whose inspections needs to be pull
	 * @param activity caller activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit   permit record object whose agency token is used for the request
	 */
	public void loadInspectionsFromRecrodId(final String recordId,
			final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit) {

		// Fetches the inspections of recordId with the agency token of permit. They are appended
		// to the static FragmentInspection.inspectionManagerDisplay, and the whole list is then
		// sorted by date.
		final ErrorReport errorReport = new ErrorReport();

		final Handler handler = new Handler();

		/***** create a runnable thread object and provide implementation for it **********/
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				// Only the no-internet path hides FragmentInspection.relativeLayoutRefresh, which
				// must already be set, and resets the refresh button. Every other outcome reaches
				// the task, except an expired token.
				FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
				if (ActivityPermitInspection.fragmentInspection != null) {
					ActivityPermitInspection.fragmentInspection.setRefreshActionButtonState(false);
				}
				return;
			} else if (errorReport.parsingError) {
			} else if (errorReport.timeout) {
			} else if (errorReport.tokenExpired) {
				// An expired token starts the agency login with TASK_AGENCY_LOGIN and no dialog.
				// This request is not repeated.
				loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN, null, permit.getAgencyId());
				return;
			} else if (errorReport.unAuthorized) {
			}

			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadInspectionsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {

						/**** build url string and replace blank space with %20 ************************/
						String strURL = Constants.URL + Constants.URL_INSPECTIONS;
						strURL = strURL.replaceAll(" ", "%20");

						/***** create http client object and http post request object is trying **
						 ***** to create a post request to services *****************************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object *************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request ******************/
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));

						/*** build name value pair and set URL encoded form in post request ****/
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", Constants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", Constants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("environment", Constants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", Constants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", Constants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", Constants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", Constants.ACCELA_SCOPE));

						// This form body is replaced by the next setEntity call, so only the JSON
						// filter is sent.
						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						/*** build json object using parameters and set the post body ***/
						// recordId is put into the JSON text without escaping, so it must not
						// contain a double quote or a backslash.
						String body = "{\"filter\": {\"recordID\": \"" + recordId + "\"}}";
						request.setEntity(new StringEntity(body, "UTF-8"));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sb.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						/**** append the http response read from buffer in string ****************/
						String strJSONResponse = sb.toString();

						/**** the below code is used to create a json object from the response ***/
						/**** It can help the code to identify any errors in response from APIs **/
						/**** and accordingly set appropriate flags for error propagation *******/
						try {
							JSONObject json = new JSONObject(strJSONResponse);
							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								JSONArray jsonArry = json.getJSONArray("inspections");
								if (jsonArry != null && jsonArry.length() > 0) {
									InspectionManager tempInspectionList = new InspectionManager();
									for (int i = 0; i < jsonArry.length(); i++) {
										Inspection inspection = new Inspection();

										/*** parse json object and get properties for a record ***/
										JSONObject jsonObj = jsonArry.getJSONObject(i);
										if (jsonObj.has("id")) {
											inspection.setId(jsonObj.getString("id"));
										}

										if (jsonObj.has("name")) {
											inspection.setName(jsonObj.getString("name"));
										}

										// The type and inspector objects must carry the keys read
										// from them. A missing key throws and discards the whole
										// list as parsingError.
										if (jsonObj.has("type")) {
											inspection.setTypeId(jsonObj.getJSONObject("type").getString("id"));
										}

										if (jsonObj.has("type")) {
											inspection.setTypeDisplay(jsonObj.getJSONObject("type").getString("display"));
										}

										if (jsonObj.has("recordId")) {
											inspection.setRecordId(jsonObj.getString("recordId"));
										}

										if (jsonObj.has("recordIdDisplay")) {
											inspection.setRecordIdDisplay(jsonObj.getString("recordIdDisplay"));
										}

										if (jsonObj.has("contactFirstName")) {
											inspection.setContactFirstName(jsonObj.getString("contactFirstName"));
										}

										if (jsonObj.has("contactPhoneNumber")) {
											inspection.setContactPhoneNumber(jsonObj.getString("contactPhoneNumber"));
										}

										if (jsonObj.has("inspector")) {
											inspection.setInspectordisplay(jsonObj.getJSONObject("inspector").getString("display"));
										}

										if (jsonObj.has("address")) {
											inspection.setAddress(jsonObj.getString("address"));
										}

										if (jsonObj.has("scheduleDate")) {
											String dateStr = jsonObj.getString("scheduleDate");
											// scheduleDate is read as a local date, so the stored
											// stamp is local midnight of that day. MMM gives the
											// short month name of the default locale.
											SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
											Date dateObj = curFormater.parse(dateStr);
											SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
											SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
											SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
											SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

											String newDateStr = dayFormat.format(dateObj);
											inspection.setScheduleDateDay(newDateStr);

											newDateStr = monthFormat.format(dateObj);
											inspection.setScheduleDateMonth(newDateStr);

											newDateStr = yearFormat.format(dateObj);
											inspection.setScheduleDateYear(newDateStr);

											long unixTime = dateObj.getTime();
											inspection.setDateTimeStamp(String.valueOf(unixTime));

											newDateStr = dateFormat.format(dateObj);
											inspection.setScheduleDate(newDateStr);
										}

										// optString returns an empty string when the key is
										// absent, so these two fields are never null.
										inspection.setScheduledStartTime(jsonObj.optString("scheduleTime"));

										inspection.setEstimatedStartTime(jsonObj.optString("estimatedStartTime"));

										if (jsonObj.has("type")) {
											inspection.setInspectionTypeId(jsonObj.getJSONObject("type").getString("id"));
										}

										// Every inspection holds the same ErrorReport instance as
										// this call. Flags set later on this report are visible
										// through all of them.
										errorReport.downloading = true;
										inspection.setErrorReport(errorReport);

										tempInspectionList.addInspection(inspection);
									}

									// Merged only after every row has parsed, so a failure adds
									// nothing from this response.
									FragmentInspection.inspectionManagerDisplay.addCollection(tempInspectionList);
									Collections.sort(FragmentInspection.inspectionManagerDisplay.getInspectionList(), new InspectionComparatorDate());

									errorReport.recordsFound = true;
								} else {
									errorReport.recordsFound = false;
								}

							}
						} catch (Exception e) {
							errorReport.parsingError = true;
							e.printStackTrace();
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						e.printStackTrace();
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadInspectionsThread.start();
	}

	/**
	 * load agencies from the back-end
	 *
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit   permit record object (not used by the request)
	 * @param progress dialog ui object whom to dismiss internally
	 */
	public void loadAgenciesFromCytaRio(final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit,
			final ProgressDialog progress) {

		// Loads the list of agency names and persists it.
		final Handler handler = new Handler();

		/***** create a runnable thread object and provide implementation for it **********/
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			// Dismissed before any check, so the dialog closes on every outcome. The task is
			// called only when no error flag is set.
			if (progress != null) {
				progress.dismiss();
			}

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_parse), Toast.LENGTH_LONG).show();
			} else if (errorReport.timeout) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_timeout), Toast.LENGTH_LONG).show();
			} else if (errorReport.unAuthorized) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_unAuthorized), Toast.LENGTH_LONG).show();
			} else {
				task.onTaskComplete(TASK_ID, errorReport);
			}
		};

		Thread loadAgenciesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						// URL_AGENCY is used as a full URL without Constants.URL, and no token
						// headers are sent.
						String strURL = Constants.URL_AGENCY;
						strURL = strURL.replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields(con);

						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						String strJSONResponse = new String(baf.toByteArray());

						try {
							// The body must be a top-level JSON array, and each element is read as
							// a string. An empty array writes nothing, and the task is still
							// called.
							JSONArray jArray = new JSONArray(strJSONResponse);
							if (jArray.length() > 0) {
								ArrayList<String> alstAgencies = new ArrayList<String>();
								for (int i = 0; i < jArray.length(); i++) {
									alstAgencies.add(jArray.getString(i));
								}
								Common.serializeAgencies(alstAgencies);
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadAgenciesThread.start();
	}
	
	/**
	 * Used to load only 'required or pending' inspections of a particular record from the back-end
	 *
	 * @param recordId       record object whose inspections needs to be pull
	 * @param activity       caller activity
	 * @param task           interface object for internal asynchronous UI updation
	 * @param TASK_ID        id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit         permit record object whose agency token is used for the request
	 * @param inspectionList inspection types list to be updated and sorted
	 */

	public void loadPendingInspectionTypes(final String recordId,
			final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit,
			final CategoryManager inspectionList) {

		// Fills inspectionList in place. Pending types from the response replace same-named
		// entries, upcoming scheduled ones get a date suffix, and the whole list is re-sorted. The
		// caller's CategoryManager is changed on the worker thread before the callback is posted.
		final ErrorReport errorReport = new ErrorReport();

		final Handler handler = new Handler();

		/***** create a runnable thread object and provide implementation for it **********/
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
				if (ActivityPermitInspection.fragmentInspection != null) {
					ActivityPermitInspection.fragmentInspection.setRefreshActionButtonState(false);
				}
				return;
			} else if (errorReport.parsingError) {
			} else if (errorReport.timeout) {
			} else if (errorReport.tokenExpired) {
				loadAgencyLogin(activity, task, Constants.TASK_AGENCY_LOGIN, null, permit.getAgencyId());
				return;
			} else if (errorReport.unAuthorized) {
			}

			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadInspectionTypesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {

						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_PENDING_INSPECTION_TYPES.replace("_____", recordId)).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						con.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields(con);

						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						String strJSONResponse = new String(baf.toByteArray());

						try {
							JSONObject json = new JSONObject(strJSONResponse);

							if (json.has("code")) {
								if (json.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (json.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								JSONArray jsonArry = json.getJSONArray("inspections");
								// An empty inspections array leaves inspectionList untouched and
								// unsorted. A missing one throws and ends as parsingError.
								if (jsonArry != null && jsonArry.length() > 0) {
									for (int i = 0; i < jsonArry.length(); i++) {
										JSONObject jsonObj = jsonArry.getJSONObject(i);

										// Entries whose publicVisible is exactly "N" are skipped
										// in this pass only; the second pass below still looks at
										// them.
										if (jsonObj.has("publicVisible")) {
											if (jsonObj.getString("publicVisible").equals("N")) {
												continue;
											}
										}

										String strStatus = "";
										if (jsonObj.has("status")) {
											strStatus = jsonObj.getJSONObject("status").getString("id");
										} else {
											strStatus = "";
										}

										if (strStatus.toLowerCase().equalsIgnoreCase("pending-pending")) {
											// A pending entry must carry a type object with id and
											// display. A missing one throws, ends the parse as
											// parsingError, and leaves the entries handled so far
											// in the list.
											String strTypeId = jsonObj.getJSONObject("type").getString("id");

											Category inspectionType = new Category();
											inspectionType.setId(strTypeId);
											inspectionType.setDisplayName(jsonObj.getJSONObject("type").getString("display"));

											// Lookup is by display name, exact and case-sensitive.
											// Removing the old entry first keeps one category per
											// display name, and the pending copy from the server
											// replaces whatever the caller had put in.
											Category inspectionTypeTemp = getInspectionTypeByName(inspectionList, inspectionType.getDisplayName());
											if (inspectionTypeTemp != null) {
												inspectionList.removeCategory(inspectionTypeTemp);
											}

											inspectionType.setInspectionKind(Common.InspectionTypeKind.InspectionTypeRequiredOrPending);

											if (jsonObj.has("priority")) {
												inspectionType.setPriority(jsonObj.getInt("priority"));
											} else {
												// 100000 marks a type with no server priority. The
												// split after sorting relies on this exact value, so
												// a real priority equal to it falls into the
												// unprioritised group.
												inspectionType.setPriority(100000);
											}

											// \\d* used with find() always matches at index 0, so
											// group() never throws. It captures the leading run of
											// digits, or an empty string when the name starts with
											// anything else. replace then removes every occurrence
											// of that run, not only the leading one: "12 Footing
											// 12" becomes "Footing", while "Footing 3" matches
											// empty and stays "Footing 3".
											String leadingDigitsRegex = "\\d*";
											Pattern pattern = Pattern.compile(leadingDigitsRegex);
											String strDisplayCopy = jsonObj.getJSONObject("type").getString("display");
											Matcher m = pattern.matcher(strDisplayCopy);

											m.find();
											inspectionType.setDisplayNameForSort(strDisplayCopy.replace(m.group(), "").trim());

											try {
												// NumberFormat.parse reads a number from the start
												// of the string in the default locale and ignores
												// what follows, so "12 Footing" gives 12. A name
												// that starts with a letter throws ParseException,
												// which is swallowed, and the sort number is left as
												// Category holds it.
												NumberFormat numberFormat = NumberFormat.getInstance();
												Number num = numberFormat.parse(strDisplayCopy);
												inspectionType.setDisplayNameForSortNumber(num.intValue());
											} catch (Exception e) {
											}

											inspectionList.addCategory(inspectionType);
										}
									}

									// This is a second pass over the same array, run after all
									// pending types are in the list, so a scheduled entry can find
									// a category added in the first pass.
									for (int i = 0; i < jsonArry.length(); i++) {
										JSONObject jsonObj = jsonArry.getJSONObject(i);
										String strStatus = "";
										if (jsonObj.has("status")) {
											strStatus = jsonObj.getJSONObject("status").getString("id");
										} else {
											strStatus = "";
										}
										if (strStatus.equalsIgnoreCase("scheduled")) {
											// getString throws when scheduleDate is absent. That
											// aborts the parse as parsingError after the first
											// pass has already changed inspectionList.
											String strScheduleDate = jsonObj.getString("scheduleDate");
											if (!strScheduleDate.equals("")) {
												String strDisplay = jsonObj.getString("display");
												// Here the match uses the entry's own display field,
												// not type.display as in the first pass.
												Category inspectionType = getInspectionTypeByName(inspectionList, strDisplay);
												if (inspectionType != null) {
													SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
													// Today is formatted and parsed back, so both sides
													// are midnight of their day and compareTo compares
													// whole days; a date equal to today counts as
													// upcoming. DateFormat.parse ignores any text after
													// the yyyy-MM-dd part of strScheduleDate.
													String strCurrentDate = dateFormat.format(Calendar.getInstance().getTime());

													Date dateScheduled = dateFormat.parse(strScheduleDate);
													Date dateCurrent = dateFormat.parse(strCurrentDate);

													if (dateScheduled.compareTo(dateCurrent) >= 0) {
														String strDisplayNew = "<br/><font color=#cf0202><small>(scheduled at " + strScheduleDate + ")</small></font>";
														// The suffix is HTML markup for display. Once it is
														// appended, the display name no longer equals the
														// plain type name, so a later entry with the same
														// display will not find this category again.
														inspectionType.setDisplayName(inspectionType.getDisplayName() + strDisplayNew);
														inspectionType.setInspectionID(jsonObj.getString("id"));
													}
												}
											}
										} else if (strStatus.equalsIgnoreCase("pending-pending")) {
											String strDisplay = jsonObj.getString("display");
											Category inspectionType = getInspectionTypeByName(inspectionList, strDisplay);
											if (inspectionType != null) {
												inspectionType.setInspectionID(jsonObj.getString("id"));
											}
										}
									}
									// Final order puts types with a server priority first, in
									// ComparatorInspectionTypePriority order. Those with 100000
									// follow, sorted by ComparatorInspectionTypeNumberSort.
									Collections.sort(inspectionList.getCategoryList(), new ComparatorInspectionTypePriority());
									CategoryManager inspectionsListNonNumericSorted = new CategoryManager();
									CategoryManager inspectionsListNumericSorted = new CategoryManager();

									for (Category inspectionType : inspectionList.getCategoryList()) {
										if (inspectionType.getPriority() != 100000) {
											inspectionsListNonNumericSorted.addCategory(inspectionType);
										} else {
											inspectionsListNumericSorted.addCategory(inspectionType);
										}
									}

									// Clear runs only after every category has been copied into
									// one of the two lists, so no type is lost when the list is
									// refilled.
									inspectionList.Clear();

									// Only the group without a priority is number-sorted; the
									// other keeps the priority order.
									Collections.sort(inspectionsListNumericSorted.getCategoryList(), new ComparatorInspectionTypeNumberSort());
									inspectionsListNonNumericSorted.addCollection(inspectionsListNumericSorted);

									inspectionList.getCategoryList().addAll(0, inspectionsListNonNumericSorted.getCategoryList());
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadInspectionTypesThread.start();
	}

	/**
	 * load conditions of a record
	 *
	 * @param activity caller activity
	 * @param task     interface object for internal asynchronous UI updation
	 * @param TASK_ID  id of the task to be context of asynchronous callback (identifaction purpose only)
	 * @param permit   permit record object whom to update conditions blob
	 */
	public void loadConditionsOfRecordFromBackend(final Activity activity,
			final Task task,
			final int TASK_ID,
			final Permit permit) {

		// Loads the record's conditions into permit. Every outcome reaches the task with TASK_ID.
		final Handler handler = new Handler();

		/***** create a runnable thread object and provide implementation for it **********/
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			/***** check for any of the errors and send it back to handle it @Route as per fragment ***/
			if (errorReport.internetWorking == false) {
			} else if (errorReport.parsingError) {
			} else if (errorReport.timeout) {
			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {
			}

			task.onTaskComplete(TASK_ID, errorReport);
		};

		Thread loadConditionsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {

					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_CONDITIONS.replace("_____", permit.getId())).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						con.setRequestProperty("Authorization", Common.agencyUserDetail.get(permit.getAgencyId()));
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields(con);


						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						String strJSONResponse = new String(baf.toByteArray());

						// A parse failure sets parsingError. permit keeps its previous
						// conditions.
						try {
							JSONObject json = new JSONObject(strJSONResponse);
							JSONArray jsonArry = json.getJSONArray("result");
							if (jsonArry != null && jsonArry.length() > 0) {
								ArrayList<Condition> alstConditions = new ArrayList<Condition>();
								for (int i = 0; i < jsonArry.length(); i++) {
									JSONObject jsonObj = jsonArry.getJSONObject(i);

									Condition condition = new Condition();
									if (jsonObj.has("id")) {
										condition.setId(jsonObj.getString("id"));
									}

									if (jsonObj.has("name")) {
										condition.setName(jsonObj.getString("name"));
									}

									if (jsonObj.has("shortComments")) {
										condition.setShortComments(jsonObj.getString("shortComments"));
									}

									if (jsonObj.has("activeStatus")) {
										condition.setActiveStatusText(jsonObj.getJSONObject("activeStatus").getString("text"));
									}

									if (jsonObj.has("status")) {
										condition.setStatusText(jsonObj.getJSONObject("status").getString("text"));
										condition.setStatusValue(jsonObj.getJSONObject("status").getString("value"));
									}

									if (jsonObj.has("severity")) {
										condition.setSeverityText(jsonObj.getJSONObject("severity").getString("text"));
										condition.setSeverityValue(jsonObj.getJSONObject("severity").getString("value"));
									}

									if (jsonObj.has("type")) {
										condition.setTypeText(jsonObj.getJSONObject("type").getString("text"));
										condition.setTypeValue(jsonObj.getJSONObject("type").getString("value"));
									}

									if (jsonObj.has("group")) {
										condition.setGroupText(jsonObj.getJSONObject("group").getString("text"));
										condition.setGroupValue(jsonObj.getJSONObject("group").getString("value"));
									}
									alstConditions.add(condition);
								}
								// The list is set only when the result array has items; an empty
								// result leaves the old list on permit.
								permit.setArrayListConditions(alstConditions);
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadConditionsThread.start();
	}

	/**
	 * fetch addresses from aca by street name, street number and city
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param address  street name, street number and city
	 */
	public void loadAddressesByAddress(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Address address) {

		// The response body is collected into sb as raw text and handed to task.onTaskCompleted;
		// parsing is left to the caller. sb is filled on the worker thread and read in the
		// runnable only after the post. The request-permit calls below follow the same pattern.
		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				// Without internet, this toasts, resets the inspection refresh views and returns
				// without calling the task. FragmentInspection.relativeLayoutRefresh must be set,
				// or this throws on the main thread.
				FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
				if (ActivityPermitInspection.fragmentInspection != null) {
					ActivityPermitInspection.fragmentInspection.setRefreshActionButtonState(false);
				}
				return;
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadAddressesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_ADDRESSES_BY_ADDRESS).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// Needs a prior login(). If Common.loggedInRequestPermitUserDetails is
						// null, the call ends as parsingError with an empty body.
						request.setHeader("Authorization", Common.loggedInRequestPermitUserDetails.getToken());


						JSONObject jsonObject = new JSONObject();
						// JSONObject.put with a null value removes the key, so a null address
						// field is simply absent from the payload.
						jsonObject.put("street_name", address.getStreetName());
						jsonObject.put("street_number", address.getStreetNumber());
						jsonObject.put("city", address.getCity());
						Log.d("GetAddressPayload",jsonObject.toString());
						request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							// Any HTTP status is accepted, and error bodies are passed on like
							// successful ones.
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadAddressesThread.start();
	}

	/**
	 * fetch permit types from aca by addresses
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param address
	 */
	public void loadPermitTypesByAddress(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Address address) {
		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
				if (ActivityPermitInspection.fragmentInspection != null) {
					ActivityPermitInspection.fragmentInspection.setRefreshActionButtonState(false);
				}
				return;
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadPermitTypesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_PERMIT_TYPES_BY_ADDRESS).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.loggedInRequestPermitUserDetails.getToken());


						JSONObject jsonObject = new JSONObject();
						// Authorization uses the login() token, while userid comes from the
						// loginACA user, so both logins must have succeeded. A null session throws
						// and ends as parsingError.
						jsonObject.put("refAddressId", address.getL1AddressNumber());
						jsonObject.put("source_seq_nbr", address.getSourceSequenceNumber());
						jsonObject.put("userid", Common.loggedInACAUserDetails.getUser());

						Log.d("PermitTypesPayload",jsonObject.toString());
						request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadPermitTypesThread.start();
	}

	/**
	 * fetch principal, alternate and submitting agents from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 */
	public void loadACAContactsFromBackend(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID) {
		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
				FragmentInspection.relativeLayoutRefresh.setVisibility(View.GONE);
				if (ActivityPermitInspection.fragmentInspection != null) {
					ActivityPermitInspection.fragmentInspection.setRefreshActionButtonState(false);
				}
				return;
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadContactsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_ACA_CONTACTS).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// Authorization here is a fixed value, not one of the stored tokens.
						con.setRequestProperty("Authorization", "YOUR_ACCESS_TOKEN");
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields(con);


						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						String strJSONResponse = new String(baf.toByteArray());
						try {
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadContactsThread.start();
	}

	/**
	 * fetch license contacts from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param acaUsername
	 * @param agency
	 */
	public void loadACAAssociatedLicenseContactsFromBackend(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final String acaUsername,
			final String agency) {
		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				// There is no return here: after the toast the task is still called, with an empty
				// body. The same holds for the calls below.
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadLicenseContactsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_ACA_ASSOCIATED_LICENSE_CONTACTS).replaceAll(" ", "%20");

						/***** create http client object and http post post object *******************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.loggedInRequestPermitUserDetails.getToken());

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", acaUsername);
						jsonObject.put("agency", agency);

						request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadLicenseContactsThread.start();
	}

	/**
	 * fetch contacts from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param acaUsername
	 * @param agency
	 */
	public void loadACAAssociatedContactsFromBackend(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final String acaUsername,
			final String agency) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadContactsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_ACA_ASSOCIATED_CONTACTS).replaceAll(" ", "%20");

						/***** create http client object and http post post object *******************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.loggedInRequestPermitUserDetails.getToken());

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", acaUsername);
						jsonObject.put("agency", agency);
						Log.d("ContactPayload",jsonObject.toString());

						request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadContactsThread.start();
	}


	/**
	 * fetch owner contacts from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param acaUsername
	 * @param agency
	 */
	public void loadACAAssociatedOwnerContactsFromBackend(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final String acaUsername,
			final String agency) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadOwnerContactsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_ACA_ASSOCIATED_OWNER_CONTACTS).replaceAll(" ", "%20");

						/***** create http client object and http post post object *******************/
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						/***** set timeout value for http client object ************************/
						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);

						/***** set header properties for the http post request *****************/
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.loggedInRequestPermitUserDetails.getToken());

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("userid", acaUsername);
						jsonObject.put("agency", agency);

						request.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));

						/***** execute the http post request ************************************/
						HttpResponse response = client.execute(request);

						/***** get input stream from http response and read response to buffer ***/
						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadOwnerContactsThread.start();
	}



	/**
	 * initialize permit in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void initializePermit(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread initializePermitThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						String strURL = (Constants.URL + Constants.URL_INITIALIZE).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						// The token comes from agencyUserDetail, keyed by the agency of the
						// permit's address. This request sets no Content-Type or app id header.
						request.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAddress().getAgency()));
						request.setEntity(new StringEntity(permit.getPayload().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								// statusCode carries the HTTP status, because HttpClient does not
								// throw on 4xx or 5xx answers. It is the only way for the caller
								// to tell a rejected write from a good one.
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		initializePermitThread.start();
	}

	/**
	 * create record contacts in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void createRecordContact(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread createContactThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						String strURL = (Constants.URL + Constants.URL_CREATE_RECORD_CONTACT.replace("_____", permit.getId())).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAddress().getAgency()));

						Log.d("CreateContactPayload",permit.getPayloadForContacts().toString());

						request.setEntity(new StringEntity(permit.getPayloadForContacts().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		createContactThread.start();
	}


	/**
	 * update custom forms in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void updateCustomForms(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread updateCustomFormsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						String strURL = (Constants.URL + Constants.URL_UPDATE_CUSTOM_FORMS.replace("_____", permit.getId())).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						// This write is a PUT, unlike the other record writes here.
						HttpPut request = new HttpPut(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAddress().getAgency()));

						Log.d("CustomFormsPayload",permit.getPayloadForCustomForms().toString());
						request.setEntity(new StringEntity(permit.getPayloadForCustomForms().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();
						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		updateCustomFormsThread.start();
	}


	/**
	 * fetch custom fields meta data from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permitType
	 */
	public void getCustomFormsMetaData(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final PermitType permitType) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadCustomFormsMetaThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_CUSTOM_FORM_META.replace("_____", permitType.getId())).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						con.setRequestProperty("Authorization", Common.loggedInACAUserDetails.getToken());
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");

						InputStream is = Common.validateHeaderFields(con);

						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}

						String strJSONResponse = new String(baf.toByteArray());

						try {

							sb.append(strJSONResponse);
							if (con != null) {
								// The status is read only after the body has been read in full.
								errorReport.statusCode = con.getResponseCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		loadCustomFormsMetaThread.start();
	}


	/**
	 * fetch permit fee from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void loadPermitFeeFromBackend(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadPermitFeesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_PERMIT_FEES.replace("_____", permit.getId())).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");
						// Fees are read with the loginACA token and without an app id header.
						con.setRequestProperty("Authorization", Common.loggedInACAUserDetails.getToken());

						InputStream is = Common.validateHeaderFields(con);

						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}
						String strJSONResponse = new String(baf.toByteArray());

						try {
							sb.append(strJSONResponse);
							if (con != null) {
								errorReport.statusCode = con.getResponseCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				// Unlike most calls here, this posts even when activity is null.
				handler.post(runnableThreadCompletion);
			}
		};
		loadPermitFeesThread.start();
	}


	/**
	 * fetch permit fee titles from aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void loadPermitFeeTitleList(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread loadFeeTitlesThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_PERMIT_FEE_SCHEDULE.replace("_____", permit.getSchedule())).replaceAll(" ", "%20");

						URL url = new URL(strURL);

						HttpURLConnection con = (HttpURLConnection) url.openConnection();
						con.setRequestProperty("Content-Type", "application/json");
						con.setRequestProperty("Accept", "application/json");
						con.setRequestProperty("Authorization", Common.loggedInACAUserDetails.getToken());

						InputStream is = Common.validateHeaderFields(con);


						BufferedInputStream inStream = new BufferedInputStream(is);

						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = inStream.read()) != -1) {
							baf.append((byte) current);
						}
						String strJSONResponse = new String(baf.toByteArray());

						try {
							sb.append(strJSONResponse);
							if (con != null) {
								errorReport.statusCode = con.getResponseCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}

					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				handler.post(runnableThreadCompletion);
			}
		};
		loadFeeTitlesThread.start();
	}


	/**
	 * create record parcels in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void createRecordParcels(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread createParcelsThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_CREATE_RECORD_PARCEL.replace("_____", permit.getId())).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");

						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// Parcels and owners are written with the loginACA token. Initialize,
						// contacts, custom forms and finalize use the agency token from
						// agencyUserDetail.
						request.setHeader("Authorization", Common.loggedInACAUserDetails.getToken());

						Log.d("CreateParcelPayload",permit.getPayloadForParcels().toString());

						request.setEntity(new StringEntity(permit.getPayloadForParcels().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		createParcelsThread.start();
	}


	/**
	 * create record owners in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void createRecordOwners(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread createOwnersThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						String strURL = (Constants.URL + Constants.URL_CREATE_RECORD_OWNERS.replace("_____", permit.getId())).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");

						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.loggedInACAUserDetails.getToken());

						Log.d("CreateOwnerPayload",permit.getPayloadForOwners().toString());
						request.setEntity(new StringEntity(permit.getPayloadForOwners().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		createOwnersThread.start();
	}


	/**
	 * finalize permit in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param permit
	 */
	public void finalizePermit(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final Permit permit) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread finalizePermitThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_FINALIZE.replace("_____", permit.getId())).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");

						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.agencyUserDetail.get(permit.getAddress().getAgency()));

						// Sends the same getPayload body as initializePermit, to URL_FINALIZE with
						// the record id.
						Log.d("FinalizePayload",permit.getPayload().toString());
						request.setEntity(new StringEntity(permit.getPayload().toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		finalizePermitThread.start();
	}

	/**
	 * search for parcels in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param agency
	 * @param payload
	 */
	public void searchParcel(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final String agency,
			final JSONObject payload) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread searchParcelThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_SEARCH_PARCEL).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");

						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						// agency selects which stored token is sent; it is read from the map on
						// the worker thread.
						request.setHeader("Authorization", Common.agencyUserDetail.get(agency));

						Log.d("SearchParcelPayload",payload.toString());
						request.setEntity(new StringEntity(payload.toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		searchParcelThread.start();
	}

	/**
	 * search for owner in aca
	 *
	 * @param activity
	 * @param task
	 * @param TASK_ID
	 * @param agency
	 * @param payload
	 */
	public void searchOwner(final Activity activity,
			final RequestPermitTask task,
			final int TASK_ID,
			final String agency,
			final JSONObject payload) {

		final StringBuilder sb = new StringBuilder();
		final Handler handler = new Handler();

		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnableThreadCompletion = () -> {

			if (errorReport.internetWorking == false) {
				Toast.makeText(activity, activity.getString(R.string.txt_error_internet), Toast.LENGTH_LONG).show();
			} else if (errorReport.parsingError) {

			} else if (errorReport.timeout) {

			} else if (errorReport.tokenExpired) {
				return;
			} else if (errorReport.unAuthorized) {

			}

			task.onTaskCompleted(sb.toString(), TASK_ID, errorReport);
		};

		Thread searchOwnerThread = new Thread() {
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(activity)) {
					try {
						/**** build url string and replace blank space with %20 ************************/
						String strURL = (Constants.URL + Constants.URL_SEARCH_OWNER).replaceAll(" ", "%20");

						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(strURL);

						HttpParams params = client.getParams();
						HttpConnectionParams.setSoTimeout(params, Constants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(params, Constants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");

						request.setHeader("x-accela-appid", Constants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.agencyUserDetail.get(agency));

						Log.d("SearchOwnerPayload",payload.toString());
						request.setEntity(new StringEntity(payload.toString(), "UTF-8"));

						HttpResponse response = client.execute(request);

						InputStream is = response.getEntity().getContent();
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sbResponse = new StringBuilder();
						String line = null;

						try {
							while ((line = br.readLine()) != null) {
								sbResponse.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String strJSONResponse = sbResponse.toString();

						try {
							sb.append(strJSONResponse);
							if (response.getStatusLine() != null) {
								errorReport.statusCode = response.getStatusLine().getStatusCode();
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}

				if (activity != null) {
					handler.post(runnableThreadCompletion);
				}
			}
		};
		searchOwnerThread.start();
	}

	/**
	 * Returns the first category whose display name equals strName exactly, case-sensitive, or
	 * null when none does. Every category in the list must have a non-null display name.
	 */
	private Category getInspectionTypeByName(CategoryManager categoryManager, String strName) {
		for (Category category : categoryManager.getCategoryList()) {
			if (category.getDisplayName().equals(strName)) {
				return category;
			}
		}
		return null;
	}
}
