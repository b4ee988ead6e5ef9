/*
 * Stand-in for the native library libpricechecker, which is built for Android devices and is not
 * part of this code. Robolectric sends PriceChecker's native methods here (see robolectric.properties).
 * The FTP server is Apache FtpServer. The licence key algorithm is the maker's and is not here, so
 * checkKey refuses every key.
 */
package com.torbevia.pricechecker;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.List;

@Implements(PriceChecker.class)
public class ShadowPriceChecker extends ShadowApplication {
    private static String logPath;
    private static FtpServer ftpServer;

    @Implementation
    protected static void init(String logPath) {
        ShadowPriceChecker.logPath = logPath;
    }

    @Implementation
    protected static boolean checkKey(String hwId, String key) {
        return false;
    }

    @Implementation
    protected static void startFTP(int port, String user, String password, String root) throws Exception {
        BaseUser ftpUser = new BaseUser();
        ftpUser.setName(user);
        ftpUser.setPassword(password);
        ftpUser.setHomeDirectory(root);
        ftpUser.setAuthorities(List.of(new WritePermission()));
        FtpServerFactory serverFactory = new FtpServerFactory();
        serverFactory.getUserManager().save(ftpUser);
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        ftpServer = serverFactory.createServer();
        ftpServer.start();
    }

    @Implementation
    protected static void stopFTP() {
        if (ftpServer != null) ftpServer.stop();
        ftpServer = null;
    }

    /** True while another holder, in this process or another, has the file locked. */
    @Implementation
    protected static boolean isLockFileLocked(String lockFileName) {
        try (RandomAccessFile file = new RandomAccessFile(new File(lockFileName), "rw")) {
            FileLock lock = file.getChannel().tryLock();
            if (lock == null) return true;
            lock.release();
            return false;
        } catch (OverlappingFileLockException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
