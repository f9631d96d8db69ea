/*
 * Exercises the static lookups of PasswdTable against small passwd and group files, which are
 * written into a temporary folder before each test. Each write points PasswdTable's file fields at
 * the new file and raises its last-modified time, so every test sees fresh contents. The files
 * hold the cases a table must handle: a uid 0 user other than root, a user whose primary group is
 * root, a member listed in a gid 3 group, a too-short line in each file and a member list with a
 * blank after its comma. Further tests check error logging through the package logger, and check
 * that the class's main method ends when its input is closed.
 */
package com.ibm.lwi.security.nativeproviders;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * <p>Tests of PasswdTable on a small passwd and group file.</p>
 */
public class PasswdTableTest
{
    /**
     * Static, so one folder serves every test; each test still starts from the files that
     * writeFiles writes.
     */
    @TempDir
    static Path _dir;

    //--------------------------------------------------------------------------
    // Last modified time given to the files, raised at every write so that
    // PasswdTable reads them again.
    //--------------------------------------------------------------------------
    private static long _modified = 1000000000000L;

    //--------------------------------------------------------------------------
    // The caller's own user or group object.
    //--------------------------------------------------------------------------
    public static class Info
    {
        /**
         * Filled only through the setters below, so a field stays null unless setUserInfo or
         * setGroupInfo calls its setter.
         */
        String uniqueIdentifier, registeredName, description;

        public void setUniqueIdentifier(String value)
        {
            uniqueIdentifier = value;
        }

        public void setRegisteredName(String value)
        {
            registeredName = value;
        }

        public void setDescription(String value)
        {
            description = value;
        }
    }

    @BeforeAll
    static void setAdminProperty()
    {   // The admin list is read once, on the first isUserAdministrator call.
        System.setProperty("com.ibm.lwi.security.linux.unix.useradmin", " boss , other ");
    }

    @BeforeEach
    void writeFiles() throws Exception
    {
        // Kept in this order so expected member lists can be traced: alice and carol have primary
        // gid 100, bob has 101 and op has 0; the line for short has too few fields and must not
        // appear.
        write("passwd",
              "root:x:0:0:root:/root:/bin/sh",
              "toor:x:0:50::/:/bin/sh",
              "boss:x:10:50:Boss:/:/bin/sh",
              "alice:x:1000:100:Alice Smith,,,:/home/alice:/bin/sh",
              "bob:x:1001:101::/home/bob:/bin/sh",
              "op:x:1002:0:Operator:/:/bin/sh",
              "short:x:5:5:",
              "carol:x:1003:100:Carol:/home/carol:/bin/sh");
        // The line odd:x must be skipped; wheel and system share gid 3; users lists dave, who has
        // no passwd line, after a blank.
        write("group",
              "root:x:0:",
              "staff:x:50:",
              "users:x:100:bob, dave",
              "bobs:x:101:",
              "odd:x",
              "wheel:x:3:",
              "system:x:3:carol");
    }

    /**
     * Any name other than passwd is taken as the group file.
     */
    private static void write(String name, String... lines) throws Exception
    {
        File file = _dir.resolve(name).toFile();
        Files.write(file.toPath(), Arrays.asList(lines));
        // Setting an explicit, ever larger time keeps two writes in quick succession from carrying
        // the same last-modified time.
        _modified += 1000;
        file.setLastModified(_modified);
        if (name.equals("passwd")) PasswdTable._passwdFile = file;
        else PasswdTable._groupFile = file;
    }

    @Test
    void usersAndGroupsAreSortedAndShortLinesSkipped()
    {
        // Sorted by name, not by file order; short is absent.
        assertArrayEquals(new String[] {"alice", "bob", "boss", "carol", "op", "root", "toor"},
                          PasswdTable.getUsers());
        assertArrayEquals(new String[] {"bobs", "root", "staff", "system", "users", "wheel"},
                          PasswdTable.getGroups());
    }

    @Test
    void usersByGroupHoldListedAndPrimaryMembers()
    {
        // Listed members come first in the order written, with the blank before dave dropped, then
        // the users whose primary gid is 100, in passwd order: alice, then carol.
        assertArrayEquals(new String[] {"bob", "dave", "alice", "carol"},
                          PasswdTable.getUsersByGroup("users"));
        assertNull(PasswdTable.getUsersByGroup("bogus"));
    }

    @Test
    void groupsByUserHoldListedAndPrimaryGroups()
    {
        // users lists bob; bobs is his primary group through gid 101.
        assertArrayEquals(new String[] {"users", "bobs"}, PasswdTable.getGroupsByUser("bob"));
        assertNull(PasswdTable.getGroupsByUser("bogus"));
        assertNull(PasswdTable.getGroupsByUser(null));
    }

    @Test
    void attributesOfKnownUnknownAndNullNames()
    {
        assertEquals("alice", PasswdTable.getUserRegisteredName("alice"));
        assertEquals("Alice Smith,,,", PasswdTable.getUserDescription("alice"));
        // An empty string, not null, marks a known user without that attribute; null marks an
        // unknown or null name.
        assertEquals("", PasswdTable.getUserFullName("alice"));
        assertEquals("", PasswdTable.getUserEmail("alice"));
        assertEquals("", PasswdTable.getGroupDescription("staff"));
        for (String name : new String[] {"bogus", null})
        {
            assertNull(PasswdTable.getUserRegisteredName(name));
            assertNull(PasswdTable.getUserDescription(name));
            assertNull(PasswdTable.getUserFullName(name));
            assertNull(PasswdTable.getUserEmail(name));
            assertNull(PasswdTable.getGroupDescription(name));
        }
    }

    @Test
    void administratorsByPropertyUidZeroAndAdminGroups()
    {
        // The property value " boss , other " matches only if the names in it are trimmed.
        assertTrue(PasswdTable.isUserAdministrator("boss"));   // named in property
        assertTrue(PasswdTable.isUserAdministrator("toor"));   // uid 0
        assertTrue(PasswdTable.isUserAdministrator("op"));     // primary group root
        assertTrue(PasswdTable.isUserAdministrator("carol"));  // listed in system
        // alice's primary group is users, and no admin group lists her, so no rule applies.
        assertFalse(PasswdTable.isUserAdministrator("alice"));
        assertFalse(PasswdTable.isUserAdministrator("bogus"));
        assertFalse(PasswdTable.isUserAdministrator(null));
    }

    @Test
    void setUserAndGroupInfoCallTheSetters()
    {
        Info user = new Info();
        assertTrue(PasswdTable.setUserInfo("alice", user));
        assertEquals("1000", user.uniqueIdentifier);
        assertEquals("alice", user.registeredName);
        assertEquals("Alice Smith,,,", user.description);

        Info group = new Info();
        assertTrue(PasswdTable.setGroupInfo("users", group));
        // The group's unique identifier is the gid text from its group line.
        assertEquals("100", group.uniqueIdentifier);

        assertFalse(PasswdTable.setUserInfo("bogus", new Info()));
        assertFalse(PasswdTable.setUserInfo(null, new Info()));
        assertFalse(PasswdTable.setGroupInfo("bogus", new Info()));
        // A null target object gives false rather than an exception.
        assertFalse(PasswdTable.setGroupInfo("users", null));
    }

    @Test
    void changedFileIsReadAgain() throws Exception
    {
        // This lookup loads the tables from the current file, so the later result shows a reload
        // after the time change.
        assertNull(PasswdTable.getUserRegisteredName("newbie"));
        write("passwd", "newbie:x:2000:100::/:/bin/sh");
        assertArrayEquals(new String[] {"newbie"}, PasswdTable.getUsers());
    }

    @Test
    void fileErrorsAreLoggedAtSevere() throws Exception
    {
        Vector<LogRecord> records = new Vector<LogRecord>();
        Handler handler = new Handler()
        {
            public void publish(LogRecord record)
            {
                records.add(record);
            }

            public void flush()
            {
            }

            public void close()
            {
            }
        };
        Log.logger.addHandler(handler);
        try
        {
            // Clearing every Hashtable static makes the next call act as a first lookup, so the
            // missing file is reported instead of earlier tables being used.
            for (Field field : PasswdTable.class.getDeclaredFields())
            {   // Back to the first lookup: no tables yet
                if (field.getType() == Hashtable.class)
                {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
            File missing = _dir.resolve("missing").toFile();
            PasswdTable._passwdFile = missing;
            // With the passwd file missing, each kind of call is expected to return an empty
            // array, null or false without throwing.
            assertEquals(0, PasswdTable.getUsers().length);
            assertEquals(0, PasswdTable.getGroups().length);
            assertNull(PasswdTable.getUserDescription("alice"));
            assertFalse(PasswdTable.isUserAdministrator("alice"));
            assertFalse(PasswdTable.setGroupInfo("users", new Info()));
            // Only the first record is checked; later calls may log more.
            assertEquals(Level.SEVERE, records.get(0).getLevel());
            assertTrue(records.get(0).getMessage().contains("The file " + missing.getAbsolutePath()
                                                            + " does not exist."));

            records.clear();
            // The folder exists, so the message changes from the missing-file text to the
            // read-failure text, with the cause after the colon.
            PasswdTable._passwdFile = _dir.toFile();   // A folder cannot be read
            PasswdTable.getUsersByGroup("users");
            assertTrue(records.get(0).getMessage().startsWith("Could not read the file "
                                                              + _dir.toFile().getAbsolutePath() + ": "));
        }
        finally
        {
            Log.logger.removeHandler(handler);
        }
    }

    @Test
    void driverEndsAtEndOfInput() throws Exception
    {
        // Runs PasswdTable's main in a separate JVM with this test's class path, and discards its
        // output.
        Process driver = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), PasswdTable.class.getName())
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing standard input gives the driver end of input at once.
        driver.getOutputStream().close();
        boolean ended = driver.waitFor(60, TimeUnit.SECONDS);
        // Ends the child if the wait timed out; assertTrue comes before exitValue, so a process
        // still running fails the assertion instead of throwing from exitValue.
        driver.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, driver.exitValue());
    }
}
