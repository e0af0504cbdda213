/*
 * An Android login screen that keeps one set of credentials (email, password, account type) in the
 * private file CredentialsDB, with the password encrypted under an AES key held in the Android key
 * store. onCreate reads that file when present, decrypting the password when the cipher can be
 * created. It then either fires the login click at once or shows the entry form with an
 * instruction dialog. The save and login clicks pass the email and a partly URL-escaped password
 * to a LoginTask on a one-thread executor, along with a main-thread Handler. The public fields are
 * state that the LoginTask and PopupMenuClickListener objects, which are handed this activity, can
 * reach.
 */
package com.welvania.WelvaNia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import login.DialogDismissListener;
import login.LoginTask;
import login.PopupMenuClickListener;
import login.ToastRunnable;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class WelvaNia extends Activity implements View.OnClickListener
{
    public static final int initialFlag = 0;

    public final String protocol="https:";
    public String email=null;
    public String password=null;
    /**
     * Overwritten by the third saved field in onCreate; "1" makes showDialog pick the first of two
     * pipe-separated texts.
     */
    public String accountType="1";
    /**
     * Set in onCreate by probing for the AES/CBC/PKCS7Padding cipher; when false, the saved
     * password field is used without decryption.
     */
    public boolean encryptionSupported = false;
    /**
     * This flag and the next are read each time the account popup is built, to show or hide its
     * two items.
     */
    public boolean menuItem1Visible=true;
    public boolean menuItem2Visible=true;
    /**
     * This flag and the next record which text box had focus just before the popup opened; onClick
     * resets both, so at most one is true.
     */
    public boolean emailFocused=true;
    public boolean passwordFocused=false;
    /**
     * Becomes true only after a saved line is split and its password decrypted; onCreate then
     * clicks login automatically instead of showing the form.
     */
    public boolean credentialsLoaded;

    //****************************************************************************************************************************************************************
    //Saves the credentials to the private file CredentialsDB, replacing any earlier one
    public static boolean saveCredentials(WelvaNia activity, String email, String password, String accountType)
    {
        boolean saved = false;//Assume save has not been successful.
        String user = email+"|"+password+"|"+accountType +System.lineSeparator();//Join the credentials into one pipe separated line

        // Removing the old file first leaves at most one credentials line in storage.
        activity.deleteFile("CredentialsDB");//Delete previous file

        try (FileOutputStream currentFile = activity.openFileOutput("CredentialsDB", MODE_PRIVATE) )
        {
            // getBytes uses the platform default charset; saved is set only after the write
            // returns without an IOException.
            currentFile.write(user.getBytes());
            saved=true;
        }
        catch(IOException ex)
        {
            // On failure the message is shown and false is returned.
            Toast.makeText(activity, "ERROR: "+ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return saved;
    }

    //Posts the title and message to the main thread, for callers running on other threads
    public static void postToastOnMainThread(WelvaNia activity, String title, String message)
    {
        // A Handler bound to the main looper runs the ToastRunnable on the UI thread, so code on
        // the login executor thread can call this.
        new Handler(Looper.getMainLooper()).post(new ToastRunnable(activity, title, message));
    }
    //****************************************************************************************************************************************************************
    public static void generateKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            CertificateException
    {
        // Generate a key to encrypt our password
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore"); keyStore.load(null);    //load the key store
        // Replacing the alias makes any password encrypted under the old key impossible to
        // decrypt; onCreate's catch then leaves credentialsLoaded false and shows the form.
        if(keyStore.containsAlias("WelvaNia_key"))keyStore.deleteEntry("WelvaNia_key");        //delete the existing key if present
        // A 256-bit key for CBC with PKCS7 padding; since no IV rule is relaxed, the key store
        // requires randomized encryption, so encrypt must let the cipher choose the IV.
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder("WelvaNia_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings("PKCS7Padding").setKeySize(256).build();
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,"AndroidKeyStore");//create an instance
        // The key stays in the key store under the alias; encrypt and decrypt look it up by the
        // same name.
        keyGenerator.init(keySpec); keyGenerator.generateKey();                            //generate the key
    }
//****************************************************************************************************************************************************************
    //AES/CBC/PKCS7Padding encryption @256bits
    public static String encrypt(byte[] password) throws IOException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException,
            CertificateException, InvalidParameterSpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");keyStore.load(null);
        // Key store entries need no password, hence null; initialising without an IV makes the
        // cipher create a fresh random one.
        Key key = keyStore.getKey("WelvaNia_key", null); Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding"); cipher.init(Cipher.ENCRYPT_MODE, key);        //load key and set mode
        // For AES the IV is one 16-byte block, so each result differs even for the same password.
        byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();                                             //IV chosen by the cipher
        byte[] encryptedBytes = cipher.doFinal(password);                                                //now encrypt password using this key
        // Prepend the IV to the ciphertext
        byte[] combinedIvAndCiphertext = new byte[iv.length + encryptedBytes.length];
        System.arraycopy(iv, 0, combinedIvAndCiphertext, 0, iv.length);
        // Layout is IV then ciphertext: a 10-byte password pads to 16 bytes, giving 32 bytes in
        // total.
        System.arraycopy(encryptedBytes, 0, combinedIvAndCiphertext, iv.length, encryptedBytes.length);
        // Base64.DEFAULT ends the text with a line break and wraps it every 76 characters; the
        // 32-byte example becomes 44 characters plus the break.
        return(Base64.encodeToString(combinedIvAndCiphertext,Base64.DEFAULT));                      //Base64 encode the final output
    }
    //****************************************************************************************************************************************************************
    public static String decrypt(String password) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] decodedBytes = Base64.decode(password,Base64.DEFAULT);                                   //decode with base64
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore"); keyStore.load(null);   //Get key store
        Key key = keyStore.getKey("WelvaNia_key",null);                                // Get the key and initialize data
        // The cipher's block size (16 for AES) equals the IV length encrypt put in front, so the
        // split below matches that layout.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        // Extract IV and ciphertext
        int ivLength = cipher.getBlockSize();byte[] iv = Arrays.copyOfRange(decodedBytes,0,ivLength);
        // Initialize the cipher with the key and IV
        byte[] encryptedBytes = Arrays.copyOfRange(decodedBytes,ivLength,decodedBytes.length);
        // The IV taken from the prefix must be passed back here; a wrong key or damaged data
        // usually fails at doFinal with a padding error.
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
        // The plain bytes are read as UTF-8 text.
        return new String(decryptedBytes, StandardCharsets.UTF_8);
    }
    //****************************************************************************************************************************************************************
    // Title and message may hold two "|" separated texts; the first is used for account type "1", the second otherwise
    public final void showDialog(String title, String message)
    {                                 //showDialog
        // The pipe is escaped because split takes a regular expression.
        String[] titleSplit = title.split("\\|");
        String[] messageSplit = message.split("\\|");
        // Any account type other than "1" picks the second text; e.g. title "A|B" with type "2"
        // shows "B".
        int index = Objects.equals(accountType, "1") ? 0 : 1;

        // A text with no pipe is shown whole whatever the account type.
        if (titleSplit.length > 1) {title = titleSplit[index];}
        if (messageSplit.length > 1) {message = messageSplit[index];}

        AlertDialog.Builder builder = new AlertDialog.Builder(this);//Dialog creation
        // Not cancelable, so only the OK button closes the dialog.
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogDismissListener());//Dialog listener
        AlertDialog alert = builder.create();
        alert.show();
    }//end

    //****************************************************************************************************************************************************************
    public LinearLayout formLayout;
    public TextView messageView;
    public EditText emailField, passwordField;
    public Button saveButton, exitButton;
    public ProgressBar progressBar = null;

    @Override
    public void onClick(View v)
    {
        // The four checks are separate ifs, but the view ids differ, so at most one branch runs
        // per click.
        if(v.getId() == R.id.account)
        {
            PopupMenu popup = new PopupMenu(this, v);
            MenuInflater inflater = new MenuInflater(this);
            Menu menu = popup.getMenu();
            inflater.inflate(R.menu.my_menu, menu);
            menu.findItem(R.id.menu_item_1).setVisible(menuItem1Visible);                               //set item visibility
            menu.findItem(R.id.menu_item_2).setVisible(menuItem2Visible);                               //set item visibility

            // Remember which field had focus, then show the popup menu
            emailFocused=false;passwordFocused=false;
            // Focus is taken from the remembered box before the popup shows.
            if (emailField.hasFocus()){emailFocused=true; emailField.clearFocus();}
            else if (passwordField.hasFocus()){passwordFocused=true; passwordField.clearFocus();}
            popup.setOnMenuItemClickListener(new PopupMenuClickListener(this));
            popup.show();
        }

        // This branch uses the email and password fields set from the saved file or the last save,
        // not the current text in the boxes.
        if(v.getId() == R.id.login)
        {
            // Comparing to "" ignoring case is the same as an emptiness test.
            if(email.equalsIgnoreCase("")){showDialog("Edress", "Please re-enter your edress and password registered with WelvaNia.");return;}
            if(password.equalsIgnoreCase("")){showDialog("Password", "Please re-enter your edress and password registered with WelvaNia.");return;}

            //Escape URL special characters in the password
            String escapedPassword = password.replace("#", "%23").replace("?", "%3F");
            // Only "#" and "?" are escaped, e.g. "a#b?" becomes "a%23b%3F", and the task gets the
            // Handler to reach the main thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();Handler handler = new Handler(Looper.getMainLooper());
            // The last argument is false here and true in the save branch, the only difference
            // between the two calls; shutdown lets the queued task finish and then ends the
            // thread.
            executor.execute(new LoginTask(this, email, escapedPassword, handler, false));executor.shutdown();//the worker ends after the task
        }

        if(v.getId()==R.id.savebutton)
        {
            // The boxes are copied into the fields first, so a later login click in this session
            // uses these values.
            email = emailField.getText().toString();                                        //get current name
            password = passwordField.getText().toString();                                       //get current pass
            // An empty box gets a dialog and the focus, and nothing is sent.
            if(email.equalsIgnoreCase("")){showDialog("Edress", "Please enter your edress registered with WelvaNia."); this.emailField.requestFocus(); return;}
            if(password.equalsIgnoreCase("")){showDialog("Password", "Please enter your password registered with WelvaNia."); this.passwordField.requestFocus(); return;}
            //Escape URL special characters in the password
            String escapedPassword = password.replace("#", "%23").replace("?", "%3F");
            ExecutorService executor = Executors.newSingleThreadExecutor();Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new LoginTask(this, email, escapedPassword, handler, true));executor.shutdown();//the worker ends after the task
        }

        if (v.getId() == R.id.closeapp)
        {
            // Starting the home screen as a new task puts the launcher in front before this
            // activity finishes.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(startMain);
            finish();
            // onDestroy is called directly; since no configuration change is under way, it calls
            // System.exit.
            onDestroy();                                                                                        //exits the process
        }
    }//end


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //in this hack, we allow network access in the main thread
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

        setContentView(R.layout.simple_login);//display the layout

        formLayout = findViewById(R.id.loginContainer);
        // The form stays hidden and the progress bar shows while saved credentials are read.
        formLayout.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Any exception while creating the cipher marks encryption unsupported.
        try {Cipher.getInstance("AES/CBC/PKCS7Padding"); encryptionSupported = true;}
        catch (Exception e){encryptionSupported = false;}

        //Check if any password saved in the file
        for (String s : fileList()) if (s.equalsIgnoreCase("CredentialsDB"))
        {
            String line;
            try (FileInputStream in = openFileInput("CredentialsDB")) //Read the pipe separated saved credentials
            {
                // One byte is read only to test that the file is not empty; a second stream is
                // then opened so reading starts from the first byte.
                if(in.read()>-1)
                { //Get the final credentials
                    StringBuilder returnString=new StringBuilder();
                    try (BufferedReader fin = new BufferedReader(new InputStreamReader(openFileInput("CredentialsDB"))))
                    {
                        String value;
                        // Lines are appended with no separator, so the line breaks Base64 added
                        // inside the password text vanish before splitting.
                        while((value = fin.readLine()) != null){returnString.append(value);}
                    }
                    catch (Exception e){}//keep whatever was read
                    line=returnString.toString();
                    // A line of three characters or fewer is ignored; a line with fewer than three
                    // fields throws, and the general catch shows the message.
                    if(line.length()>3)
                    {
                        String[] fields= line.split("\\|");//Populate the name and password from the saved file
                        // Field 0 is the email, field 1 the Base64 encrypted password (plain when
                        // encryption is unsupported), field 2 the account type.
                        email =fields[0];
                        //if encryption is not supported leave the password as is.
                        password = encryptionSupported ? decrypt(fields[1]) : fields[1];
                        // Reached only if decrypt succeeded, so a failing key leaves
                        // credentialsLoaded false and the form is shown below.
                        accountType=fields[2];credentialsLoaded=true;
                    }
                }
            }
            catch(FileNotFoundException e1){Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();}
            catch(IOException ioException){Toast.makeText(this, ioException.getMessage(), Toast.LENGTH_LONG).show();}
            catch(Exception e){Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();}//e.g. the key is gone: show the form to save again
            // The loop ends after the first matching file, whether or not reading worked.
            break;
        }
        ActionBar actionBar = getActionBar();//Add a back button
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Shows the back arrow drawable in the action bar.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            // Set the background color of the action bar
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B367E5")));
        }

        // The message view is looked up inside the form layout, the other views on the whole
        // screen.
        messageView = formLayout.findViewById(R.id.message);                   //message view
        emailField = this.findViewById(R.id.email);           //edress field
        passwordField = this.findViewById(R.id.password);        //password field

        View extraButton = this.findViewById(R.id.extra);         //hidden at start
        View accountButton = this.findViewById(R.id.account);         //account menu button
        saveButton = this.findViewById(R.id.savebutton);              //savebutton views
        exitButton = this.findViewById(R.id.closeapp);                 //exitButton views
        Button loginButton = this.findViewById(R.id.login);                   //login views

        //Set focus on the edress box
        this.emailField.requestFocus();

        extraButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // The extra and login buttons stay hidden; login is reached only through the automatic
        // click below.
        extraButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // With saved credentials the login click runs at once and the form stays hidden.
        if(credentialsLoaded) this.onClick(loginButton);
        else
        {
            // Without saved credentials the form and an instruction dialog are shown.
            formLayout.setVisibility(View.VISIBLE);
            showDialog("Credentials","Please enter your edress and password registered with the WelvaNia website (https://www.portal.example). Your data is securely transmitted and your password encrypted and saved. \n\nNOTE: After saving your details, to edit it you will have to go to Settings and delete this app's storage, then run it again. \n\n" +
                    "يرجى إدخال عنوانك وكلمة المرور المسجلة في موقع WelvaNia (https://www.portal.example). يتم نقل بياناتك بشكل آمن ويتم تشفير كلمة المرور الخاصة بك وحفظها.\n\n" +
                    " ملاحظة: بعد حفظ التفاصيل الخاصة بك، لتحريرها، سيتعين عليك الانتقال إلى الإعدادات وحذف مساحة تخزين هذا التطبيق، ثم تشغيله مرة أخرى.");
        }
    }//end onCreate

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // The process ends on every destroy except a recreation such as a rotation.
        if (!isChangingConfigurations()) System.exit(0);//shutdown this virtual machine, unless the activity is recreated
    }
}//end
