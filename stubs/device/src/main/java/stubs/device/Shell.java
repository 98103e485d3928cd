// Stand-in for the phone itself: the device shell. Runs the app under Robolectric in a plain JVM, reads
// commands one a line from the script file (first argument) or standard input and prints the screen after each.
package stubs.device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Board.BoardDevice.class, Mic.class, Lens.class, Web.class})
public class Shell {
    public static void main(String[] args) {
        // Robolectric loads this class again in its own class loader: the script goes by system property.
        if (args.length > 0) System.setProperty("device.script", args[0]);
        Result r = new JUnitCore().run(Shell.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.flush();
        // Robolectric's looper thread keeps the JVM alive otherwise.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        String script = System.getProperty("device.script");
        BufferedReader in = script == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8);
        // the screen is Chinese text: UTF-8 whatever the locale
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Device d = Device.launch();
        out.print(d.screen());
        String line;
        while (!d.exited() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                d.run(line);
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            out.print(d.screen());
        }
    }
}
