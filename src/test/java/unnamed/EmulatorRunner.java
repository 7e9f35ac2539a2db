package unnamed;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * JUnit 4 runner that runs a test class inside MicroEmulator, the way the emulator runs a MIDlet:
 * the test class (and through it the game classes) is loaded and instrumented by the emulator's
 * MIDletClassLoader, with a headless 240x320 device and in-memory record stores.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {

    /** One emulator and one MIDletClassLoader per JVM, so static state is shared across test classes. */
    private static MIDletClassLoader loader;
    private static MIDlet midlet; // MIDletBridge keeps MIDlet contexts in a WeakHashMap
    private static final String RUNNER = EmulatorRunner.class.getName();

    public EmulatorRunner(Class<?> testClass) throws InitializationError, ClassNotFoundException {
        super(Class.forName(testClass.getName(), true, loader(testClass)));
    }

    /**
     * After a failed paint, MicroEmulator's serviceRepaints can wait for ever, and Surefire's fork
     * timeout does not end such a JVM. A test still running after a minute ends the JVM, which
     * fails the run.
     */
    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        final Statement invoker = super.methodInvoker(method, test);
        return new Statement() {
            public void evaluate() throws Throwable {
                Timer watchdog = new Timer(true);
                watchdog.schedule(new TimerTask() {
                    public void run() {
                        System.err.println(method.getName() + " still runs after a minute; ending the test JVM");
                        Runtime.getRuntime().halt(1);
                    }
                }, 60000);
                try {
                    invoker.evaluate();
                } finally {
                    watchdog.cancel();
                }
            }
        };
    }

    private static synchronized ClassLoader loader(Class<?> testClass) throws InitializationError {
        if (loader == null) {
            try {
                loader = start(testClass);
            } catch (Exception e) {
                throw new InitializationError(e);
            }
        }
        return loader;
    }

    private static MIDletClassLoader start(Class<?> testClass) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // what org.microemu.app.Headless does with "--rms memory --resizableDevice 240 320"
        Common emulator = new Common(new HeadlessContext());
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320"));
        DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        emulator.initParams(args, device, J2SEDevice.class); // returns "default device used", not success
        // --resizableDevice sets only the full-screen rectangle; the normal Canvas area stays the
        // resizable device.xml's 176x176. Make a non-full-screen Canvas 240x320 too.
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayPaintable(new Rectangle(0, 0, 240, 320));

        // the MIDlet class loader, made the way Common.createMIDletClassLoader makes it; its class path is
        // target/classes (the game) and target/test-classes (the tests; this class's sibling directory)
        File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        File classes = new File(testClasses.getParentFile(), "classes");
        MIDletClassLoader mcl = new MIDletClassLoader(Common.class.getClassLoader()) {
            // MicroEmulator loads every class that is not java.*/javax.* itself, from the MIDlet jar or
            // by copying it from the parent (JUnit too). Here only classes found in the two directories
            // above are the MIDlet's; JUnit, MicroEmulator and this runner come from the parent.
            public boolean classLoadByParent(String name) {
                return super.classLoadByParent(name) || name.equals(RUNNER) || name.startsWith(RUNNER + "$")
                        || findResource(getClassResourceName(name)) == null;
            }
        };
        MIDletClassLoaderConfig config = new MIDletClassLoaderConfig(); // "strict": resources only from here
        config.addAppClassPath(classes.getPath() + File.pathSeparator + testClasses.getPath());
        mcl.configure(config, true);
        MIDletResourceLoader.classLoader = mcl; // where the rewritten getResourceAsStream calls look

        // start a MIDlet the way Common.startMidlet does, so there is a current MIDlet, context and Display
        MIDletContext context = new MIDletContext();
        MIDletBridge.setThreadMIDletContext(context);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = new TestMIDlet(); // registers its MIDletAccess in the context
        context.getMIDletAccess().startApp(); // makes it MIDletBridge's current MIDlet
        emulator.notifyImplementationMIDletStart();
        MIDletBridge.setThreadMIDletContext(null);
        return mcl;
    }

    /** The MIDlet the emulator starts; it gives tests a current MIDlet, MIDletContext and Display. */
    public static class TestMIDlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** The same context org.microemu.app.Headless uses: no window. */
    static class HeadlessContext implements EmulatorContext {
        private final DisplayComponent displayComponent = new NoUiDisplayComponent();
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return displayComponent;
        }

        public InputMethod getDeviceInputMethod() {
            return inputMethod;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fontManager;
        }

        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        public boolean platformRequest(String url) {
            return false;
        }
    }
}
