// Stand-in for the app's FTP server (Apache FtpServer on 127.0.0.1:21, the port the app's uploads name): the log
// upload (UploadLogUtil, user devlog) and the video upload (R.string.FTPUserName / FTPPassWord) land in a folder per
// user under a temporary directory, printed at start. Files are fetched back over FTP with the same account.
package stubs.server;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

final class FtpSite {
    static final int PORT = 21;

    private FtpSite() {
    }

    static FtpServer start() throws Exception {
        File root = Files.createTempDirectory("stub-ftp").toFile();
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        user(users, "devlog", "FTP_PASSWORD_PLACEHOLDER", new File(root, "devlog"));
        user(users, "video", "video", new File(root, "video"));

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(StubServer.HOST);
        listener.setPort(PORT);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(StubServer.HOST);
        data.setPassiveExternalAddress(StubServer.HOST);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        System.out.println("stub server: FTP on " + StubServer.HOST + ":" + PORT + ", files in " + root);
        return server;
    }

    private static void user(UserManager users, String name, String password, File home) throws Exception {
        home.mkdirs();
        BaseUser u = new BaseUser();
        u.setName(name);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(u);
    }
}
