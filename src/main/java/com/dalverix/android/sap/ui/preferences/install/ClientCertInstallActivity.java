/*
 * Imports a PKCS#12 client certificate taken from external storage, a file URI or a content URI.
 * Once the persistence service is bound, it asks for storage read permission where needed.
 * handleIntent then fills the preference screen with an entry per candidate, or opens the password
 * prompt directly. Confirming a password starts a background thread that reads the bytes and calls
 * installCertificate. installCertificate parses the keystore, saves alias, bytes and chain names
 * through the persistence service and configures HTTPS. Outcomes are reported in success or
 * failure dialogs on the UI thread, and their OK button finishes the activity.
 */
package com.dalverix.android.sap.ui.preferences.install;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivity;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Installs a PKCS#12 client certificate used for
 * certificate-based authentication.
 * 
 */
public class ClientCertInstallActivity extends SAPPreferenceActivity {

	/**
	 * Intent action that makes handleIntent search external storage for p12 files instead of
	 * reading the intent's data.
	 */
	public static final String ACTION_READ_SD_CARD = "com.dalverix.android.sap.ACTION_READ_SD_CARD";

	/**
	 * Set only when the user confirms the success dialog; RESULT_FIRST_USER is the first value
	 * free for app-defined results.
	 */
	public static final int RESULT_CERTIFICATE_INSTALLED = RESULT_FIRST_USER;

	private static final String LOG_TAG = "ClientCertInstallActivity";
	private static final String SCHEME_FILE = "file";
	private static final String SCHEME_CONTENT = "content";

	@Override
	protected void createUIBeforeServices() {
		setTitle(getResources().getString(R.string.cert_install_title));

		// Starts with an empty screen; handleIntent adds the entries later.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
	}
    
    
    @Override
    @SuppressLint("InlinedApi")
    protected void onPersistenceServiceBinded() {
        // The runtime check runs only from Jelly Bean on. Below that level, or when the permission
        // is already granted, the intent is handled at once. A denial shows a failure dialog,
        // which finishes the activity on OK.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
        		ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String explanation = getString(R.string.grant_read_external_storage_permission_for_certificate);
            
            PermissionRequestController.PermissionRequestCallback callback = new PermissionRequestController.PermissionRequestCallback() {
                @Override
                public void onPermissionResult(boolean granted) {
                    if (granted) {
                        Logger.d(LOG_TAG, "permission granted for reading certificate file");
                        handleIntent();
                    } else {
                        Logger.w(LOG_TAG, "permission denied for reading certificate file");
                        showFailureDialog(getString(R.string.permission_denied_certificate));
                    }
                }
            };
            
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, explanation, false, callback);
        } else {
            handleIntent();  
        }
    }


	@Override
	protected void onCommunicationServiceBinded() {
		// explicitly do nothing
	}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {
		// explicitly do nothing
	}

	 
	/**
	 * Dispatches first on action, then on scheme. ACTION_READ_SD_CARD lists storage files, and
	 * VIEW with a file URI lists that one file. VIEW with a content URI lists the item, or prompts
	 * for the password straight away when no name is found. Any other action or scheme, or a
	 * missing URI or path, ends in a failure dialog posted with runOnUiThread.
	 */
	private void handleIntent() {
        String action = getIntent().getAction();
        
        // Null actions are excluded before comparing, so an intent without an action falls to the
        // unsupported-action branch.
        if (action != null && ACTION_READ_SD_CARD.contentEquals(action)) {
            readSDCard();
        } else if (action != null && Intent.ACTION_VIEW.contentEquals(action)) {
            String scheme = getIntent().getScheme();
            
            // show file(s) contained in incoming intent
            if (scheme != null && SCHEME_FILE.contentEquals(scheme)) {
                Uri uri = getIntent().getData();
                
                if (uri != null && uri.getPath() != null) {
                    String path = uri.getPath();
                    // The path from the URI is used as is; the file is read only after its entry
                    // is clicked and a password is entered.
                    File file = new File(path);
                    
                    FilePreference filePref = new FilePreference(this);
                    filePref.setTitle(file.getName());
                    filePref.setFile(file);
                    
                    PreferenceScreen prefScreen = this.getPreferenceScreen();
                    prefScreen.addPreference(filePref);
                } else {
                    Logger.e(LOG_TAG, "error installing certificate file: no data received");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailureDialog(getResources().getString(R.string.cert_installation_error_no_data_received));
                        }
                    });
                }
    
            // show content received via a content URI
            } else if (scheme != null && SCHEME_CONTENT.contentEquals(scheme)) {
                Uri uri = getIntent().getData();
                
                if (uri != null && uri.getPath() != null) {
                    ContentResolver cr = getContentResolver();
                    // A name is needed for the entry title; without one, the password dialog opens
                    // at once, labelled with the generic PKCS#12 file string.
                    String fileName = getContentName(cr, uri);
                    if (fileName != null) {
                        ContentPreference filePref = new ContentPreference(this);
                        filePref.setTitle(fileName);
                        filePref.setUri(uri);
                        
                        PreferenceScreen prefScreen = this.getPreferenceScreen();
                        prefScreen.addPreference(filePref);
                    } else {
                        openContentUri(uri, getResources().getString(R.string.cert_pkcs12_file));
                    }
                } else {
                    Logger.e(LOG_TAG, "error installing certificate attachment: no data received");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFailureDialog(getResources().getString(R.string.cert_installation_error_no_data_received));
                        }
                    });
                }
            } else {
                Logger.e(LOG_TAG, "error installing certificate: unsupported scheme");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFailureDialog(getResources().getString(R.string.cert_installation_error_unsupported_scheme));
                    }
                });
            }
        } else {
            Logger.e(LOG_TAG, "error installing certificate: unsupported action");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailureDialog(getResources().getString(R.string.cert_installation_error_unsupported_action));
                }
            });
        }
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Entries of other types, such as the no-certificates message, open nothing, and the super
		// call runs for every click.
		if (preference instanceof FilePreference) {
			openFile(((FilePreference) preference).getFile());
		} else if (preference instanceof ContentPreference) {
			openContentUri(((ContentPreference) preference).getUri(), preference.getTitle().toString());
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void readSDCard() {
		try {
			// Searches the mount points reported by FileStorageUtils for files matched by "p12".
			// Any exception is only logged and leaves the screen empty, with no dialog.
			File[] allP12Files = FileStorageUtils.findFilesOnExternalStorage(FileStorageUtils.getExternalStorageMountPoints(), "p12");
			if (allP12Files.length > 0) {
				addFiles(allP12Files);
			} else {
				PreferenceScreen prefScreen = this.getPreferenceScreen();

				Preference noFilesMsg = new Preference(this);
				noFilesMsg.setTitle(R.string.cert_install_no_certificates_found);
				noFilesMsg.setSummary(R.string.cert_install_sd_card_inserted);
				// Not selectable, so the message entry cannot start an install.
				noFilesMsg.setSelectable(false);

				prefScreen.addPreference(noFilesMsg);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error loading p12 certificates from SD card", e);
		}
	}

	/**
	 * Takes the name from the first row's display-name column. If that column is absent, it falls
	 * back to a name= parameter in a content_type column. A null cursor, no rows, or neither
	 * column gives null.
	 */
	private String getContentName(ContentResolver cr, Uri uri) {

        // A null or empty query result yields no name.
        Cursor cursor = cr.query(uri, new String[] { OpenableColumns.DISPLAY_NAME, "content_type" }, null, null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		String name = null;

		// try to find display name:
		int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		if (columnIndex >= 0) {
			name = cursor.getString(columnIndex);
		} else {
			// take the name parameter of the content type as fallback
			columnIndex = cursor.getColumnIndex("content_type");
			if (columnIndex >= 0) {
				String mimetype = cursor.getString(columnIndex);
				if (mimetype != null && mimetype.contains("name=")) {
					// The +5 skips the five characters of name=, leaving everything after it,
					// including any later parameters when the value is unquoted.
					int value_start = mimetype.indexOf("name=") + 5;
					name = mimetype.substring(value_start);
					// For application/x-pkcs12; name="cert.p12", the rest is "cert.p12" in quotes.
					// The closing quote is at index 8 of the text after the opening quote, so
					// substring(1, 9) gives cert.p12. A value with only an opening quote keeps it.
					if (name.startsWith("\"") && name.substring(1).contains("\"")) {
						int value_end = name.substring(1).indexOf("\"");
						name = name.substring(1, value_end + 1);
					}
				}
			}
		}
		return name;
	}

	/**
	 * Adds one clickable entry per file, titled by file name, in array order; a null array adds
	 * nothing.
	 */
	private void addFiles(File[] p12Files) {
		if (p12Files != null) {
			PreferenceScreen prefScreen = this.getPreferenceScreen();
			for (int i = 0; i < p12Files.length; i++) {
				FilePreference filePref = new FilePreference(this);
				filePref.setTitle(p12Files[i].getName());
				filePref.setFile(p12Files[i]);

				prefScreen.addPreference(filePref);
			}
		}
	}

	/**
	 * Asks for the container password, then reads the whole file and installs it on a new thread,
	 * so file I/O and key parsing stay off the UI thread. Cancel only closes the prompt and leaves
	 * the activity open.
	 */
	private void openFile(final File p12File) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.cert_install));
		alert.setMessage(getResources().getString(R.string.cert_enter_password) + "\n\n" + p12File.getName());

		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.message_dialog_padding);
		inputLayout.setPadding(padding, 0, padding, 0);
		final EditText input = new EditText(this);
		// The password input type together with the transformation method masks the typed
		// characters.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		inputLayout.addView(input);
		alert.setView(inputLayout);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The text is read here on the UI thread, and only the resulting string is handed
				// to the worker.
				final String password = input.getText().toString();

				new Thread() {

					@Override
					public void run() {

						// load p12 file into byte buffer
						byte[] p12Cert = null;
						FileInputStream fs = null;
						try {
							// A read failure shows the reading-error dialog and leaves p12Cert
							// null, so no install is attempted.
							fs = new FileInputStream(p12File);
							p12Cert = IOUtils.streamToBytes(fs);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error reading certificate file", e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
								}
							});
						} finally {
							// A failure while closing also shows the reading-error dialog, but
							// bytes already read are still passed to installCertificate.
							try {
								if (fs != null)
									fs.close();
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error reading certificate file", e);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
									}
								});
							}
						}

						// install the certificate
						if (p12Cert != null)
							installCertificate(p12Cert, password);

					}
				}.start();
			}
		});

		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}

	/**
	 * Uses the same prompt and worker as openFile, but the bytes come from the content resolver;
	 * fileName only appears in the message.
	 */
	private void openContentUri(final Uri p12ContentUri, String fileName) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getResources().getString(R.string.cert_install));
		alert.setMessage(getResources().getString(R.string.cert_enter_password) + "\n\n" + fileName);

		LinearLayout inputLayout = new LinearLayout(this);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		inputLayout.setPadding(5, 0, 5, 0);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		inputLayout.addView(input);
		alert.setView(inputLayout);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String password = input.getText().toString();

				new Thread() {

					@Override
					public void run() {

						// load p12 file into byte buffer
						byte[] p12Cert = null;
						InputStream is = null;
						try {
							is = getContentResolver().openInputStream(p12ContentUri);
							p12Cert = IOUtils.streamToBytes(is);
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error reading certificate attachment", e);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
								}
							});
						} finally {
							try {
								if (is != null)
									is.close();
							} catch (Exception e) {
								Logger.e(LOG_TAG, "error reading certificate attachment", e);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showFailureDialog(getResources().getString(R.string.cert_installation_error_reading));
									}
								});
							}
						}

						// install the certificate
						if (p12Cert != null)
							installCertificate(p12Cert, password);

					}
				}.start();
			}
		});

		alert.setNegativeButton(android.R.string.cancel, null);
		alert.show();
	}

	/**
	 * Runs on the worker thread. It loads the bytes as a PKCS#12 keystore with the given password
	 * and uses the first alias. It then stores alias, raw bytes and chain names through the
	 * persistence service before configuring HTTPS. Any exception lands in one of the catch
	 * blocks, each posting its own failure dialog to the UI thread.
	 */
	private void installCertificate(byte[] p12Cert, String password) {
		try {

			KeyStore keyStore = KeyStore.getInstance("PKCS12");

			ByteArrayInputStream bis = null;
			try {
				bis = new ByteArrayInputStream(p12Cert);
				keyStore.load(bis, password.toCharArray());
			} finally {
				if (bis != null)
					bis.close();
			}

			Enumeration<String> aliases = keyStore.aliases();
			// Only the first alias is used; an empty keystore makes nextElement throw, which ends
			// in the general failure dialog.
			String alias = aliases.nextElement();

			getPersistenceService().setClientAuthenticationCertificateAlias(alias);
			getPersistenceService().setClientAuthenticationCertificate(p12Cert);

			Vector<String> chainNames = new Vector<String>();
			Certificate[] certChain = keyStore.getCertificateChain(alias);
			// Adds one name per chain entry, in chain order: the subject's CN for an X.509
			// certificate, or the certificate type for any other kind.
			for (int i = 0; i < certChain.length; i++) {
				if (certChain[i] instanceof X509Certificate) {
					X509Certificate cert = (X509Certificate) certChain[i];
					String subjectData = cert.getSubjectX500Principal().getName();

					// take the common name from the subject
					StringTokenizer tokenizer = new StringTokenizer(subjectData, ",");
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						if (token.contains("=")) {
							String key = token.substring(0, token.indexOf("=")).trim();
							if (key.equalsIgnoreCase("cn")) {
								String value = token.substring(token.indexOf("=") + 1).trim();
								chainNames.addElement(value);
								break;
							}
						}
					}

				} else {
					chainNames.addElement(certChain[i].getType());
				}
			}

			getPersistenceService().setClientAuthenticationCertificateChain(chainNames);

			try {
				// A failure here is only logged. The certificate stays saved and the success
				// dialog still appears, but the password-entered flag is not set.
				IOUtils.setHttpsTrustAndKeyStore(p12Cert, password);
				SAPActivity.setCertificatePasswordEntered(true);
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
			}
			
			// Data service configurations are flagged for reload only when a visible backend uses
			// certificate authentication.
			if (isDataServiceBackendWithCertificateAuthVisible()) {
				getPersistenceService().setDataServiceConfigsReloadNeeded(true);
			}

			final StringBuffer dialogList = new StringBuffer();
			// Builds one bullet line per name; for example, two names A and B give a bullet and A,
			// a newline, then a bullet and B.
			for (int i = 0; i < chainNames.size(); i++) {
				if (i > 0)
					dialogList.append("\n");
				dialogList.append("\u2022 ").append(chainNames.elementAt(i));
			}

			// The dialog is built on the UI thread, so the result is posted there from the worker.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSuccessDialog(dialogList.toString());
				}
			});

		} catch (KeyStoreException e) {
			Logger.e(LOG_TAG, "error loading key store", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_keystore));
				}
			});
		} catch (CertificateException e) {
			Logger.e(LOG_TAG, "error accessing certificate", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_certificate));
				}
			});
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error installing certificate", e);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showFailureDialog(getResources().getString(R.string.cert_installation_error_general));
				}
			});
		}

	}

	private void showSuccessDialog(String certList) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setTitle(getResources().getString(R.string.cert_installed));
		alert.setMessage(certList);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The only place that sets RESULT_CERTIFICATE_INSTALLED before finishing.
				setResult(RESULT_CERTIFICATE_INSTALLED);
				finish();
			}
		});

		alert.show();
	}

	private void showFailureDialog(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setTitle(getResources().getString(R.string.cert_installation_error));
		alert.setMessage(msg);
		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Closing the failure dialog ends the activity without setting a result.
				finish();
			}
		});

		alert.show();
	}
	
	
	/**
	 * Returns true at the first backend that is visible and whose auth type equals "certificate"
	 * exactly. An empty list gives false.
	 */
	private boolean isDataServiceBackendWithCertificateAuthVisible() {
		boolean dsbcavFound = false;
		Vector<DataServiceBackend> backends = getPersistenceService().getDataServiceBackends();
		for (int i = 0; i < backends.size(); i++) {
			if ("certificate".equals(backends.elementAt(i).getAuthType())) {
				if (backends.elementAt(i).isVisible()) {
					dsbcavFound = true;
					break;
				}
			}
		}
		
		return dsbcavFound;
	}

}
