// Stand-in for android.os.IDeviceManager, the AIDL interface of the vendor motor service "device"
// (not in the SDK): the movement calls CallUtils makes. asInterface gives null when the service
// is missing, as on any device without that motor.
package android.os;

public interface IDeviceManager extends IInterface {

    void moveLeft(int angle, int speed, int step) throws RemoteException;

    void moveRight(int angle, int speed, int step) throws RemoteException;

    void moveForward(int distance, int speed) throws RemoteException;

    void moveBackward(int distance, int speed) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManager {
        private static final String DESCRIPTOR = "android.os.IDeviceManager";

        public static IDeviceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDeviceManager ? (IDeviceManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
