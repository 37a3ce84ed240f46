import javax.microedition.rms.RecordStore;

/**
 * Keeps the level that play last reached in the record store "level", as its first record.
 */
public class LevelSelector {

	private static final String STORE_NAME = "level";

	public int loadLevel() throws Exception {
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
		try {
			if (store.getNumRecords() == 0) {
				return 1;
			}
			return store.getRecord(1)[0];
		} finally {
			store.closeRecordStore();
		}
	}

	public void saveLevel(int level) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = {(byte) level};
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
