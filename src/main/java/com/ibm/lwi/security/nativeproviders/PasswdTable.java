package com.ibm.lwi.security.nativeproviders;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * <p>Class to parse passwd and group files and return users and groups.</p>
 */
//------------------------------------------------------------------------------
// Note:  Reads passwd and group files in /etc.
//------------------------------------------------------------------------------
public class PasswdTable
{
    private static final String CLASS_NAME = PasswdTable.class.getName();

    static File _passwdFile = new File("/etc/passwd");
    static File _groupFile = new File("/etc/group");

    private static boolean _debug = false;

    /**
     * The list of users that are administrators.  This list is retrieved the
     * first time that the isUserAdministrator method is called.  The users
     * are read from the com.ibm.lwi.security.linux.unix.useradmin property.
     * The property value is a comma separated list of users.  If not present,
     * the default value of "root" is used.
     */
    private static Vector<String> _adminUsers = null;
    
    /** The name of the administrator property. */
    private static final String ADMIN_USER_PROP_NAME =
        "com.ibm.lwi.security.linux.unix.useradmin";

    //--------------------------------------------------------------------------
    // User to groups hashtable.  Key=username.  Data=list of group names
    //--------------------------------------------------------------------------
    private static Hashtable _userToGroups;

    //--------------------------------------------------------------------------
    // Group to users hashtable.  Key=group name.  Data=list of users
    //--------------------------------------------------------------------------
    private static Hashtable _groupToUsers;  // Group to users hashtable.

    //--------------------------------------------------------------------------
    // Group id to group. Key=Group id.  Data=group name
    //--------------------------------------------------------------------------
    private static Hashtable _gidToGroup;

    //--------------------------------------------------------------------------
    // Group to group id. Key=group name.  Data=group id string
    //--------------------------------------------------------------------------
    private static Hashtable _groupToGid;

    //--------------------------------------------------------------------------
    // User to user id hashtable.  Key=username.  Data=user id
    //--------------------------------------------------------------------------
    private static Hashtable _userToUid;

    //--------------------------------------------------------------------------
    // User to user description hashtable.  Key=username.  Data=user description
    //--------------------------------------------------------------------------
    private static Hashtable _userToDescription;

    //--------------------------------------------------------------------------
    // Array of strings containing all user names.
    //--------------------------------------------------------------------------
    private static String [] _allUsers;

    //--------------------------------------------------------------------------
    // Array of strings containing all group names.
    //--------------------------------------------------------------------------
    private static String [] _allGroups;


    //--------------------------------------------------------------------------
    // Return all of the users in the system.
    //--------------------------------------------------------------------------
    public static synchronized String [] getUsers()
    {
        Log.logger.entering(CLASS_NAME, "getUsers");
        loadSystemFiles();
        if (_allUsers == null)
        {   // Create all user name array
            Log.logger.logp(Level.FINE, CLASS_NAME, "getUsers",
                            "Creating _allUsers");
            Set userKeys = _userToDescription.keySet();
            _allUsers = new String[userKeys.size()];
            _allUsers = (String [])userKeys.toArray(_allUsers);
            Arrays.sort(_allUsers);
        }
        Log.logger.exiting(CLASS_NAME, "getUsers");
        return _allUsers.clone();  // Return copy of users array
    }


    //--------------------------------------------------------------------------
    // Return all strings that represent groups.
    //--------------------------------------------------------------------------
    public static synchronized String [] getGroups()
    {
        Log.logger.entering(CLASS_NAME, "getGroups");
        loadSystemFiles();
        if (_allGroups == null)
        {   // Create all group name array
            Log.logger.logp(Level.FINE, CLASS_NAME, "getGroups",
                            "Creating _allUsers");
            Collection groupNames = _groupToGid.keySet();
            _allGroups = new String[groupNames.size()];
            _allGroups = (String [])groupNames.toArray(_allGroups);
            Arrays.sort(_allGroups);
        }
        Log.logger.exiting(CLASS_NAME, "getGroups");
        return _allGroups.clone();  // Return copy of group array
    }


    //--------------------------------------------------------------------------
    // Return all of the users that are in the group or null if the group
    // is empty (has no users).  Returns a copy of the String array in order
    // to prevent users of the class from changing the internal array of
    // strings for the group.
    //--------------------------------------------------------------------------
    public static synchronized String [] getUsersByGroup(String groupName)
    {
        Log.logger.entering(CLASS_NAME, "getUsersByGroup", groupName);
        String [] users = null;
        loadSystemFiles();        // Load the passwd and group files
        users = getValueAsArray(_groupToUsers, groupName);
        Log.logger.exiting(CLASS_NAME, "getUsersByGroup");
        if (users == null) return null;
        return users.clone();
    }


    //--------------------------------------------------------------------------
    // Groups nested in groups are not supported.  Always returns null.
    //--------------------------------------------------------------------------
    public static String [] getGroupsByGroup(String groupName)
    {
        Log.logger.entering(CLASS_NAME, "getGroupsByGroup", groupName);
        Log.logger.exiting(CLASS_NAME, "getGroupsByGroup");
        return null;
    }


    //--------------------------------------------------------------------------
    // Return all of the groups for the userName or null if the user does not
    // belong to any groups.  Returns a copy of the String array in order to
    // prevent users of the class from changing the internal array of
    // strings for the user.
    //--------------------------------------------------------------------------
    public static synchronized String [] getGroupsByUser(String userName)
    {
        Log.logger.entering(CLASS_NAME, "getGroupsByUser", userName);
        if (userName == null)
        {
            Log.logger.exiting(CLASS_NAME, "getGroupsByUser");
            return null;
        }

        loadSystemFiles();        // Load the passwd and group files
        String[] groups = getValueAsArray(_userToGroups, userName);
        //--------------------------------------------------------------------------
        // Should return null if user is not in any groups.
        //--------------------------------------------------------------------------
        Log.logger.exiting(CLASS_NAME, "getGroupsByUser");
        if (groups == null) return null; 
        return groups.clone();
    }

  /**
   * Method will return the registered name of the user, or null if the
   * user is unknown.
   */
  public  static synchronized String getUserRegisteredName(String userName)
  {
      Log.logger.entering(CLASS_NAME, "getUserRegisteredName", userName);
      String registeredName = null;

      loadSystemFiles();        // Load the passwd and group files.
      
      if (userName != null)
      {
          if (_userToDescription.get(userName) != null)
          {
              registeredName = userName;
          }
      }

      Log.logger.exiting(CLASS_NAME, "getUserRegisteredName", registeredName);
      return registeredName;
  }


    /**
     * Method will return the description of the user.
     */
    public  static synchronized String getUserDescription(String userName)
    {
        Log.logger.entering(CLASS_NAME, "getUserDescription", userName);
        String description = null;
        if (userName == null)
        {
            Log.logger.exiting(CLASS_NAME, "getUserDescription", "userName=null");
            return null;
        }
        
        loadSystemFiles();      // Load the passwd and group files.

        description = (String)_userToDescription.get(userName);
        Log.logger.exiting(CLASS_NAME, "getUserDescription", description);
        return description;
    }

    
    /**
     * Method will return the description of the group: an empty string for
     * a known group, otherwise null.
     */
    public static synchronized String getGroupDescription(String groupName)
    {
        Log.logger.entering(CLASS_NAME, "getGroupDescription", groupName);
        String description = null;

         loadSystemFiles();        // Load the passwd and group files.

        if (groupName != null)
        {
            if (_groupToGid.get(groupName) != null)
            {
                description = "";
            }
        }

        Log.logger.exiting(CLASS_NAME, "getGroupDescription", description);
        return description;
    }

    /**
     * Method will return the full name of the user: an empty string for a
     * known user, otherwise null.
     */
    public  static synchronized String getUserFullName(String userName)
    {
        Log.logger.entering(CLASS_NAME, "getUserFullName", userName);
        String fullName = null;

         loadSystemFiles();        // Load the passwd and group files.

        if (userName != null)
        {
            if (_userToDescription.get(userName) != null)
            {
                fullName = "";
            }
        }

        Log.logger.exiting(CLASS_NAME, "getUserFullName", fullName);
        return fullName; 
    }

  /**
   * Method for the icon image of the user.  Always returns null.
   */
  public  static byte[] getUserIcon(String userName)
  {
      Log.logger.entering(CLASS_NAME, "getUserIcon", userName);
      byte[] icon = null;      

      Log.logger.exiting(CLASS_NAME, "getUserIcon", icon);
      return icon; 
  }

  /**
   * Method will return the email of the user: an empty string for a known
   * user, otherwise null.
   */
  public  static synchronized String getUserEmail(String userName)
  {
      Log.logger.entering(CLASS_NAME, "getUserEmail", userName);
      String email = null;
     
      loadSystemFiles();      // Load the passwd and group files.

      if (userName != null)
      {
          if (_userToDescription.get(userName) != null)
          {
              email = "";
          }
      }

      Log.logger.exiting(CLASS_NAME, "getUserEmail", email);
      return email;
  }
    
    private static void setupAdminUsers()
    {
        final String methodName = "setupAdminUsers";

        if (_adminUsers != null)
        {   // Already setup.  Do nothing.
            return;
        }

        Vector users = new Vector();
        String userNames = System.getProperty( ADMIN_USER_PROP_NAME );
        if (userNames != null)
        {   // Trim any leading and trailing white space.
            userNames = userNames.trim();
        }

        if ((userNames == null) || (userNames.length() == 0))
        {   // Property has not been set.  Default to "root".
            userNames = "root";
        }
        
        Log.logger.logp(Level.INFO, CLASS_NAME, methodName,
                        ADMIN_USER_PROP_NAME+"="+userNames );
        
        // Parse the userNames and break them out into individual values.
        
        StringTokenizer tokenizer = new StringTokenizer( userNames , "," );
        while ( tokenizer.hasMoreTokens() )
        {   // get the user name and add it to the list
            String userName = tokenizer.nextToken().trim();
            users.addElement( userName );
        }

        // Save the set of users as the list of administrative users.
        _adminUsers = users;
    }

    
    //--------------------------------------------------------------------------
    // Return true if the user is an administrator.
    //
    // Admin if the user is in the administrator list, has user id 0, or is
    // in a group named "system" or "root".
    //--------------------------------------------------------------------------
    public synchronized static boolean isUserAdministrator(String userName)
    {
        Log.logger.entering(CLASS_NAME, "isUserAdministrator", userName);
        boolean result = false;
        if (userName == null) return false;

        loadSystemFiles();        // Load the passwd and group files
        setupAdminUsers();        // Setup the list of system administrators.
        
        if (_adminUsers.contains(userName))
        {   // Found user name in the list of administrators.
            return true;
        }
        
        //----------------------------------------------------------------------
        // Check to see if user id is 0 (real root).
        //----------------------------------------------------------------------
        String uid = (String)_userToUid.get(userName);
        if (uid != null)
        {
            if (uid.equals("0")) return true;
        }

        //----------------------------------------------------------------------
        // Check to see if users group list contains root or system groups
        //----------------------------------------------------------------------
        String [] groups = getGroupsByUser(userName);
        if (groups == null) return false;
        for (int index = 0; index < groups.length; index++)
        {   // Iterate thru array of group names
            if ("system".equals(groups[index])) return true;
            if ("root".equals(groups[index])) return true;
        }
        
        Log.logger.exiting(CLASS_NAME, "isUserAdministrator", result);
        return result;
    }


    //--------------------------------------------------------------------------
    // Set attribute information of the user object.
    //--------------------------------------------------------------------------
    public synchronized static boolean setUserInfo(String userName,
                                                   Object userInfo)
    {
        if ((userName == null) || (userInfo == null))
        {
            return false;
        }

        loadSystemFiles();        // Load the passwd and group files
        // Get user id.

        String uid = (String)_userToUid.get(userName);
        if (uid == null)
        {
            return false;
        }
        for (int mindex = 0; mindex < 3; mindex++)
        {
            String methodName = "no_method_set";   // Indicate method not set
            String methodValue = null;

            if (mindex == 0)      // Do uniqueIdentifier first
            {
                methodName = "setUniqueIdentifier";
                methodValue = uid;
            }
            else if (mindex == 1) // Do registeredName next
            {
                methodName = "setRegisteredName";
                methodValue = userName;
            }
            else if (mindex == 2) // Do description next
            {
                methodName = "setDescription";
                methodValue = getUserDescription(userName);
            }

            try
            {
                Class userInfoClass = userInfo.getClass();
                Method setMethod;

                setMethod = userInfoClass.getDeclaredMethod(methodName,
                                                            new Class [] {String.class});
                if (setMethod == null)
                {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "setUserInfo",
                                    "Could not load method " + methodName +
                                    " from class: " + userInfoClass);
                }
                else
                {
                    setMethod.invoke(userInfo, new Object [] {methodValue});
                }
            }
            catch(Exception e)
            {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "setUserInfo",
                                "Could not call method" + methodName +
                                "on user object " + userInfo, e);
            }
        }

        return true;
    }

    
    //--------------------------------------------------------------------------
    // Set attributes of the group object.
    //--------------------------------------------------------------------------
    public synchronized static boolean setGroupInfo(String groupName,
                                                    Object groupInfo)
    {
        if ((groupName == null) || (groupInfo == null))
        {
            return false;
        }

        loadSystemFiles();        // Load the passwd and group files
        // Get group id.

        String gid = (String)_groupToGid.get(groupName);
        if (gid == null)
        {
            return false;
        }

        try
        {
            Class groupInfoClass = groupInfo.getClass();             
            Method setUniqueIdentifierMethod =
                groupInfoClass.getDeclaredMethod( "setUniqueIdentifier",
                                                  new Class [] {String.class});
            if (setUniqueIdentifierMethod == null)
            {
                Log.logger.logp(Level.INFO, CLASS_NAME, "setGroupInfo",
                                "Could not load method setUniqueIdentifier "+
                                "from class: " + groupInfoClass);
                return false;
            }
            setUniqueIdentifierMethod.invoke( groupInfo,
                                              new Object [] {gid});
        }
        catch(Exception e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setGroupInfo",
                            "Could set unique identifier ", e);
            return false;
        }
        return true;
    }

    
    //--------------------------------------------------------------------------
    // Load system files.  Returns true if the system files were loaded
    // successfully and false otherwise.
    //--------------------------------------------------------------------------
    private synchronized static boolean loadSystemFiles()
    {
        final String methodName = "loadSystemFiles";
        if (_userToDescription == null) initTables();  // Empty tables until read
        if (_passwdFile.exists() == false)
        {   // No passwd file.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName,
                            Msg.formatter.getString("MISSING_PASSWD_FILE",
                                                    _passwdFile.getAbsolutePath()) +
                            "  " + Msg.formatter.getString("NO_USERS_GROUPS")
                );
            return false;
        }

        if (_groupFile.exists() == false)
        {   // No group file.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName,
                            Msg.formatter.getString("MISSING_PASSWD_FILE",
                                                    _groupFile.getAbsolutePath()) +
                            "  " + Msg.formatter.getString("NO_USERS_GROUPS")
                );
            return false;
        }

        if (   (_passwdFile.lastModified() == _passwdLastModified)
            && (_groupFile.lastModified() == _groupLastModified))
        {   // Neither the password or group file has been modified since our
            // last successful read.  It is not necessary to reread the system files.
            return true;
        }

        initTables();     // Initialize the system tables
        long startPasswdTime = _passwdFile.lastModified(); // passwd at start of read
        long startGroupTime = _groupFile.lastModified();   // group at start of read
        if (   processGroupFile()
            && processPasswdFile())
        {   // Processed both files successfully.  Save the last modified times
            // of each of the files.
            _passwdLastModified = startPasswdTime;  // passwd after read successful
            _groupLastModified = startGroupTime;    // group after read successful
            return true;
        }

        Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName,
                        Msg.formatter.getString("NO_USERS_GROUPS"));
        return false;  // Could not process group and passwd files.
    }  // End of loadSystemfiles


    //--------------------------------------------------------------------------
    // Process the lines in the group file
    //
    //--------------------------------------------------------------------------
    private static boolean processGroupFile()
    {
        final String methodName = "processGroupFile";
        String [] fileLines = readFileLines(_groupFile);
        if (fileLines == null) return false;

        //----------------------------------------------------------------------
        // For each group:
        //----------------------------------------------------------------------
        for (int index = 0; index < fileLines.length; index++)
        {  // Iterate thru lines of the group file
            String currentLine = fileLines[index];
            processGroupLine(currentLine);
        }  // End of for loop thru lines in the group file
        return true;
    }


    //--------------------------------------------------------------------------
    // Process one line in the group file.
    //--------------------------------------------------------------------------
    private static void processGroupLine(String groupLine)
    {
        final String methodName = "processGroupLine";
        //----------------------------------------------------------------------
        //
        // Group name is before the first colon.
        // Group id is between second and third colon.
        // Split the remainder using the commas:  These are user names.
        //----------------------------------------------------------------------

        int [] colons = findColons(groupLine, 3);
        if (colons == null) return; // Invalid group line

        String groupName = groupLine.substring(0, colons[0]).trim();
        
        String gid = groupLine.substring(colons[1] + 1, colons[2]).trim();
        
        String userList = "";
        if ((colons[2] + 1) < groupLine.length())
        {  // There is a list of users
            userList = groupLine.substring(colons[2] + 1).trim();
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
                            "group name: " + groupName + " id: " +
                            gid + " users: " + userList);
        }

        _gidToGroup.put(gid, groupName);
        _groupToGid.put(groupName, gid);

        StringTokenizer userTokenizer = new StringTokenizer(userList, ",");
        while (userTokenizer.hasMoreTokens())
        {  // For each user in the group, create the user to group entry
            String userName = userTokenizer.nextToken().trim();
            saveUserGroup(userName, groupName);
        }
    }

    
    //--------------------------------------------------------------------------
    // Process the lines in the passwd file
    //
    //--------------------------------------------------------------------------
    private static boolean processPasswdFile()
    {
        final String methodName = "processPasswdFile";

        String [] fileLines = readFileLines(_passwdFile);
        if (fileLines == null) return false;

        //----------------------------------------------------------------------
        // For each user:
        //----------------------------------------------------------------------
        for (int index = 0; index < fileLines.length; index++)
        {  // Iterate thru lines of the passwd file
            String currentLine = fileLines[index];
            processUserLine(currentLine);
        }
        return true;
    }


    //--------------------------------------------------------------------------
    // Process one line in the passwd file.  These lines contain the userid
    // and the default group.
    //--------------------------------------------------------------------------
    private static void processUserLine(String userLine)
    {
        final String methodName = "processUserLine";
        //----------------------------------------------------------------------
        // User name is before first colon.
        // Skip the section between the first and second colon.
        // User id is between second and third colon.
        // Group id is between third and fourth colon.
        // User description is between the fourth and fifth colon.
        // <name>:<password>:<uid>:<gid>:<description>:<home>:<shell>
        //----------------------------------------------------------------------
        int [] colons = findColons(userLine, 5);
        if (colons == null) return; // Invalid passwd line

        String userName = userLine.substring(0, colons[0]).trim();
        
        String uid = userLine.substring(colons[1] + 1, colons[2]).trim();
        String primaryGroupId = userLine.substring(colons[2] + 1,
                                                   colons[3]).trim();

        String userDescription = userLine.substring(colons[3] + 1,
                                                    colons[4]);

        //----------------------------------------------------------------------
        // Store the user id and user description for this user
        //----------------------------------------------------------------------
        _userToDescription.put(userName, userDescription);
        _userToUid.put(userName, uid);

        //----------------------------------------------------------------------
        // Get the group name from the gid to the group table, and store the
        // user to group.
        //----------------------------------------------------------------------
        String primaryGroupName = (String)_gidToGroup.get(primaryGroupId);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
                            "user name: " + userName +
                            " group: (" + primaryGroupId +
                            "-" + primaryGroupName +
                            ") desc: " + userDescription);
        }

        if (primaryGroupName == null) return;

        saveUserGroup(userName, primaryGroupName);
    }


    //--------------------------------------------------------------------------
    // Save the user and groups in the tables
    //--------------------------------------------------------------------------
    private static void saveUserGroup(String userName, String groupName)
    {
        Vector groupList = (Vector)_userToGroups.get(userName); 
        if (groupList == null)
        {  // User does not have a group list
            groupList = new Vector();
            _userToGroups.put(userName, groupList);
        }
        if (groupList.contains(groupName) == false)
        {  // Only save the group name once
            groupList.addElement(groupName);
        }

        Vector userList = (Vector)_groupToUsers.get(groupName);
        if (userList == null)
        {  // Group does not have a user list
            userList = new Vector();
            _groupToUsers.put(groupName, userList);
        }
        if (userList.contains(userName) == false)
        {  // Only save the user name once
            userList.addElement(userName);
        }
    }


    //--------------------------------------------------------------------------
    // Find the indexes of the first numColons occurrences of ':' in the string.
    // Return an array of integers, or null if there are fewer colons.
    //--------------------------------------------------------------------------
    private static int [] findColons(String line, int numColons)
    {
        final String methodName = "findColons";
        int [] returnColons = new int[numColons];
        int lineLength = line.length();

        int colonIndex = 0;
        int lineIndex = 0;
        for (lineIndex = 0; (lineIndex < lineLength) && (colonIndex < numColons); lineIndex++)
        {  // Find the numColons occurrences of ':' in the string
            if (line.charAt(lineIndex) == ':') returnColons[colonIndex++] = lineIndex;
        }

        if (colonIndex != numColons)
        {  // Didn't find the numColons colon
            Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
                            "Line does not have " + numColons +
                            " colons: " + line);
            return null;
        }
        return returnColons;
    }


    //--------------------------------------------------------------------------
    // Read the file and return an array of strings containing the lines.
    //--------------------------------------------------------------------------
    private static String [] readFileLines(File inputFile)
    {
        final String methodName = "readFileLines";
        byte [] fileBytes;
        try
        {
            InputStream fileInput = new FileInputStream(inputFile);
            fileBytes = new byte[fileInput.available()];
            fileInput.read(fileBytes);
            fileInput.close();
        }
        catch(Throwable t)
        {   // Could not read the file
            Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName,
                            Msg.formatter.getString("ERROR_READING_FILE",
                                                    inputFile.getAbsolutePath(),
                                                    t.toString()),
                            t);
            return null;
        }

        Vector fileLines = new Vector();
        int lineNum = -1;
        int lineStart = 0;
        while (lineStart < fileBytes.length)
        {   // Process all of the lines in the file
            int lineEnd;
            lineNum++;
            for (lineEnd = lineStart; lineEnd < fileBytes.length; lineEnd++)
            {   // Look for the end of line characters.
                if (fileBytes[lineEnd] == '\n') break;
            }  // End standard for loop
            try
            {
                String lineString = new String(fileBytes, lineStart,
                                               (lineEnd - lineStart));
                if (_debug) System.out.println("line:>" + lineString + "<");
                fileLines.addElement(lineString);
            }
            catch(Throwable t)
            {   // Could not get line.  Continue
                Log.logger.logp(Level.FINE, CLASS_NAME, methodName,
                                "Could not convert line #" + lineNum +
                                " of " + inputFile);
            }
            lineStart = lineEnd + 1;
        }

        // Convert the Vector into an array of strings
        String [] returnLines = new String [fileLines.size()];
        returnLines = (String [])fileLines.toArray(returnLines);
        return returnLines;
    }


    //--------------------------------------------------------------------------
    // Return the Hashtable data for the key as an array of strings.
    //--------------------------------------------------------------------------
    private static String [] getValueAsArray(Hashtable hashtable, String key)
    {
        if ((hashtable == null) || (key == null))
        {   // No hashtable or key passed.  Return null
            return null;
        }

        Object value = hashtable.get(key);
        if (value == null)
        {  // No hashtable entry for key.  Return null
            return null;
        }
        if (value instanceof String [])
        {  // Value is already an array.  Return the array value
            return (String [])value;
        }
        //----------------------------------------------------------------------
        // Value should be a Vector.  This is because the passwd and group file
        // are read and processed where the membership is processed into
        // Vector(s).  This step only needs to be done once and the values
        // are saved in the hashtable as an Array of Strings.
        //----------------------------------------------------------------------
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getValueAsArray",
                            "Converting values to array for " + key);
        }
        if (!(value instanceof Vector))
        {
            throw new IllegalArgumentException("hashtable.get(" + key +
                                               ") != Vector");
        }

        Vector valueVector = (Vector)value;  // Type cast as a Vector
        String [] valueArray = new String[valueVector.size()];
        valueArray = (String [])valueVector.toArray(valueArray);
        hashtable.put(key, valueArray);  // Resave the value in the hashtable.
        return valueArray;
    }


    /**
     * Print the values for the name and value
     * passed
     */
    //--------------------------------------------------------------------------
    // Print the value
    //--------------------------------------------------------------------------
    private static void printValue(String name, Object value)
    {
        System.out.println("----------------\n");
        if (value == null)
        {
            System.out.println(name + " is null");
            System.out.println("\n----------------");
            return;
        }
        
        if (value instanceof String [])
        {
            String [] values = (String [])value;
            for (int index = 0; index < values.length; index++)
            {
                System.out.println(name + " " + index +
                                   ": >" + values[index] + "<");
            }
        }
        else
        {
            System.out.println(name + " >" + value + "<");
        }
        System.out.println("\n----------------");
    }


    public static void main(String[] args) throws Exception
    {
        // Prepare logger
        Handler handler = new ConsoleHandler();
        handler.setLevel(Level.ALL);
        Log.logger.addHandler(handler);
        Log.logger.setLevel(Level.ALL);
        _debug = true;

        // Use the /tmp/passwd and /tmp/group for testing
        _passwdFile = new File("/tmp/passwd");
        _groupFile = new File("/tmp/group");
        
        if (args.length != 0)
        {  // First arg is the user name
            printValue("getGroupsByUser " + args[0], getGroupsByUser(args[0]));
            System.exit(1);
        }

        while (true)
        {
            System.out.println("===============================================");
            System.out.println("===============================================");
            System.out.println("== Begin Tests                               ==");
            System.out.println("===============================================");
            System.out.println("===============================================");

            String [] users = getUsers();
            printValue("User", users);

            users = getUsers();
            printValue("User2", users);

            String [] groups = getGroups();
            printValue("Group", groups);


            users = getUsersByGroup("staff");
            printValue("Users by group staff", users);

            users = getUsersByGroup("system");
            printValue("Users by group system", users);

            users = getUsersByGroup("bogus group");
            printValue("Users by group bogus group", users);

            users = getUsersByGroup(null);
            printValue("Users by group null", users);


            groups = getGroupsByUser("root");
            printValue("Groups by user root", groups);

            groups = getGroupsByUser("bogus user");
            printValue("Groups by bogus user ", groups);

            groups = getGroupsByUser(null);
            printValue("Groups by null user ", groups);

            printValue("getUserRegisteredName null", getUserRegisteredName(null));
            printValue("getUserRegisteredName root", getUserRegisteredName("root"));
            printValue("getUserDescription null", getUserDescription(null));
            printValue("getUserDescription root", getUserDescription("root"));
            printValue("getUserDescription bogus user", getUserDescription("bogus user"));              
            printValue("getGroupDescription null", getGroupDescription(null));
            printValue("getGroupDescription system", getGroupDescription("system"));
            printValue("getGroupDescription bogus user", getGroupDescription("bogus user"));   
            printValue("getUserFullName null", getUserFullName(null));
            printValue("getUserFullName root", getUserFullName("root"));
            printValue("getUserFullName bogus user", getUserFullName("bogus user"));
            printValue("getUserIcon null", getUserIcon(null));
            printValue("getUserIcon root", getUserIcon("root"));
            printValue("getUserIcon bogus user", getUserIcon("bogus user"));  
            printValue("getUserEmail null", getUserEmail(null));
            printValue("getUserEmail root", getUserEmail("root"));
            printValue("getUserEmail bogus user", getUserEmail("bogus user"));         
            printValue("isUserAdministrator(root)", isUserAdministrator("root"));

            printValue("isUserAdministrator(guest)", isUserAdministrator("guest"));

            //------------------------------------------------------------------
            // Test others in the root group (group name root)
            //------------------------------------------------------------------
            printValue("isUserAdministrator(otherroot)", isUserAdministrator("otherroot"));

            printValue("isUserAdministrator(inrootgroup)", isUserAdministrator("inrootgroup"));

            printValue("isUserAdministrator(test)", isUserAdministrator("test"));
            System.out.println();
            System.out.print("Hit enter to run tests again...");
            if (System.in.read() < 0) break;  // End of input
        }
    }
    

    //--------------------------------------------------------------------------
    // Initialize all tables for the first, or re-read of the passwd and group
    // files.
    //--------------------------------------------------------------------------
    private static synchronized void initTables()
    {
        if (_userToGroups == null)
        {  // Need to initialize table
            _userToGroups = new Hashtable();
        }
        else
        {  // Need to clear out table
            _userToGroups.clear();
        }

        if (_groupToUsers == null)
        {  // Need to initialize table
            _groupToUsers = new Hashtable();
        }
        else
        {  // Need to clear out table
            _groupToUsers.clear();
        }

        if (_gidToGroup == null)
        {  // Need to initialize table
            _gidToGroup = new Hashtable();
        }
        else
        {  // Need to clear out table
            _gidToGroup.clear();
        }

        if (_groupToGid == null)
        {  // Need to initialize table
            _groupToGid = new Hashtable();
        }
        else
        {  // Need to clear out table
            _groupToGid.clear();
        }

        if (_userToUid == null)
        {  // Need to initialize table
            _userToUid = new Hashtable();
        }
        else
        {  // Need to clear out table
            _userToUid.clear();
        }

        if (_userToDescription == null)
        {  // Need to initialize table
            _userToDescription = new Hashtable();
        }
        else
        {  // Need to clear out table
            _userToDescription.clear();
        }

        _passwdLastModified = 0;
        _groupLastModified = 0;
        _allUsers = null;
        _allGroups = null;
    }


    /**
     * Last time the passwd file was successfully read.
     *
     * 0 if never, or if last read was not successful.
     */
    private static long _passwdLastModified = 0;

    /**
     * Last time the group file was successfully read.
     *
     * 0 if never, or if last read was not successful.
     */
    private static long _groupLastModified = 0;
} //end of PasswdTable
