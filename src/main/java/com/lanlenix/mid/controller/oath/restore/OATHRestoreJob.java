package com.lanlenix.mid.controller.oath.restore;

import com.lanlenix.core.controller.oath.backup.BackupSource;
import com.lanlenix.core.controller.oath.backup.BackupThread;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.ImportEntry;
import com.lanlenix.core.controller.oath.jobs.RestoreException;
import com.lanlenix.core.controller.oath.jobs.RestoreJob;
import com.lanlenix.core.controller.oath.OathStorageException;
import com.lanlenix.core.controller.oath.jobs.Outcome;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mid.controller.oath.OATHEntity;
import com.lanlenix.mid.controller.oath.OATHStorage;
import com.lanlenix.mid.controller.oath.OATHTokenEntity;
import com.lanlenix.mid.controller.oath.ProviderEntity;
import com.lanlenix.mid.controller.oath.RevocationStatusEntity;
import com.lanlenix.mid.controller.oath.VersionEntity;

import java.util.HashMap;
import java.util.List;

/**
 * An OATH restore job that is used when restoring data to the OATH databases.
 * 
 * The OATH database is cleared before the first restore action of the job
 * takes effect.
 * 
 * The class is not thread-safe and should only be instantiated and used by one
 * thread at a time.
 */
public class OATHRestoreJob extends RestoreJob {
	/** Instance counter, updated while debug mode is on. */
	public static int instanceCount;

	/**
	 * Gives an inverse mapping of which OATHEntity is related to a specific
	 * ID used as a type identifier.
	 */
	private HashMap<Integer, OATHEntity> entitiesByType = new HashMap<Integer, OATHEntity>();
	
	/** Tells if the clearing of the database is pending. */
	private boolean pendingClear = false;
	
	/**
	 * Creates a new OATH restore job.
	 */
	public OATHRestoreJob() {
		super();
		if (SuperStorageEntity.debugMode) {
			instanceCount++;
		}
	}

	/**
	 * A logging method that is called when the job ends.
	 */
	@Override
	protected void logEnd() {
		RestoreLog.logger.info("Ending OATH restore job with reason ''{0}''", getReason());
	}
	
	/**
	 * An action that is performed when a replication synchronization of the
	 * output of missed actions is done
	 * 
	 * @return The output state of this action.
	 */
	@Override
	protected int onReplicationSync() throws RestoreException{
		return 0;
	}

	/**
	 * An action that is performed after this restore job as finished. 
	 */
	@Override
	protected void afterFinish() {
	}
	
	/**
	 * An action that is performed to write restoring actions to the OATH
	 * databases.
	 * 
	 * @return The output state of this action.
	 */
	@Override
	protected int processNext() {
		// Clearing is deferred to the first processNext call rather than done in restoreItems, so
		// a job whose version check fails never touches the database.
		if (pendingClear) {
			// clear the database before we do anything
			if (!clearDatabase()) {
				// try again next time if clearance failed
				return 0;
			}
			// successfully cleared the database
			pendingClear = false;
		}
		
		// Kept outside the try so the catch blocks can read its data; if nextEntry throws before
		// assignment, the RestoreException branch would dereference null.
		BackupEntry toRestore = null;
		// this is a final marker template of a restore we then actually report back
		// more detailed info depends on what happens
		final ImportEntry restoreInfo = new ImportEntry();
		int outputState = 0;
		try {
			// A non-BackupEntry from nextEntry lands in the ClassCastException branch and is
			// reported as an internal error rather than a parse error.
			toRestore = (BackupEntry) nextEntry();
			
			// preparing logging information (in case of failure)			
			restoreInfo.setData(toRestore.getData());
			
			// find which OATH table this data is related to
			OATHEntity usedEntity = entitiesByType.get(toRestore.getTypeId());
			
			// Any exception from decode, checked or not, is rewrapped so all decoding problems
			// share the single RestoreException outcome below.
			try {
				// load the data to the entity class
				if (!usedEntity.decode(toRestore.getData()))
					throw new RestoreException("Failed when decoding data to restore.");
			} catch (Exception e) {
				throw new RestoreException("Failed when decoding data to restore.", e);
			}
			
			// store the data in the correct entity
			OATHStorage.getInstance().store(usedEntity);
			
			// done in good shape, the restore was successful
			restoreInfo.setOutcome(Outcome.SUCCESS);
			// Only token entities carry a meaningful reference; provider and version rows report
			// this fixed text instead.
			String objectReference = "Token ID is not valid data to show as restore result";
			if (usedEntity instanceof OATHTokenEntity)
				objectReference = ((OATHTokenEntity) usedEntity).getTokenId();
			restoreInfo.setObjectReference(objectReference);
			// 1 tells the caller an entry was restored; every failure branch leaves it at 0 while
			// still reporting the outcome.
			outputState = 1;
		} catch (OathStorageException e) {
			// database failure, restore failed for some reason
			e.printStackTrace();
			RestoreLog.logger.severe("Failed to restore data {2} for restore job {0} to database due to {1}.", 
							new Object[] {getReason(), e.getMessage(), restoreInfo.getData()});
			restoreInfo.setOutcome(Outcome.FAIL);
			restoreInfo.setMessage("Failed to store data in database, see logs");
		} catch (ClassCastException e) {
			// typed history entity was not correct due to improper usage of this class
			e.printStackTrace();
			RestoreLog.logger.error("A class cast failed due to incorrect usage of restore class {0}.", getClass().getName());
			restoreInfo.setMessage("Internal error, see logs");
			restoreInfo.setOutcome(Outcome.FAIL);
		} catch (RestoreException e) {
			restoreInfo.setOutcome(Outcome.FAIL);
			restoreInfo.setMessage("Could not parse the line " + toRestore.getData() + " to restore");
			RestoreLog.logger.error("Failed to decode the row {0} when restoring data for job {1}.",
					new Object[] {toRestore.getData(), getReason()});
		}
		
		// we now need to report the result of what happened
		startRestore(restoreInfo);
		
		return outputState;
	}

	/**
	 * Restore data reaches this job over the node link (restoreItems), not from a source.
	 */
	@Override
	public boolean startRestore(BackupSource source) {
		return false;
	}

	/**
	 * Checks if the restore job should continue to work.
	 * 
	 * @return <i>true</i> if the job should continue
	 * @see BackupThread 
	 */
	@Override
	public boolean shouldContinue(BackupThread thread) {
		return true;
	}

	/**
	 * An overridden action that is performed to start this restore job
	 * and prepare needed variables.
	 * 
	 * @param data The data elements to restore.
	 * @param fileName The name of the file where the data we restore from comes.
	 * @return <i>true<i> if the restore job was started successfully and false
	 * otherwise
	 */
	@Override
	public boolean restoreItems(List<BackupEntry> data, String fileName) {
		// Snapshot taken before the entities below are created, so these constructions do not
		// affect the value used for the flag flip.
		int count = instanceCount;
		// prepare the entities and store them with the mapping to their IDs
		OATHTokenEntity token = new OATHTokenEntity();
		ProviderEntity provider = new ProviderEntity();
		VersionEntity version = new VersionEntity();
		// Keys come from each entity's own type id, so a restore entry is matched to the table
		// class that produced it; equal ids would let the later put win.
		entitiesByType.put(token.getTypeId(), token);
		entitiesByType.put(provider.getTypeId(), provider);
		entitiesByType.put(version.getTypeId(), version);
		
		// basically always starts the entire job
		super.start(fileName);

		// verify the version information for all involved tables
		if (!validateVersionTables(data))
			return false;
		
		// the clearing of the database will be done at the beginning of the job
		pendingClear = true;

		// flip the debug flag once instances have been counted
		if (count != 0) {
			// Toggles the shared static flag rather than setting it, so two calls with a nonzero
			// count restore its previous value.
			SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
		}
	
		// now we have all information related to each involved database table
		// so we can now create and start the restore job
		return true;
	}

	/**
	 * Clears the entire OATH database, which will take place before the
	 * restore is performed.
	 * 
	 * @return <i>true</i> if the clearance was successful and <i>false</i>
	 * otherwise
	 */
	private boolean clearDatabase() {
		// do the removal of the entire database
		try {
			OATHStorage.getInstance().deleteAll();
			return true;
		} catch (OathStorageException e) {
			RestoreLog.logger.warning("Failed to clear database before restoring OATH database for job {0}.",
					getReason());
			return false;
		}
	}
	
	/**
	 * Checks that all version numbers are as expected from the current version
	 * of the server code which are associated with the input data that is to
	 * be restored.
	 * 
	 * @param data A list of data elements that are related to OATH volume
	 * databases
	 * @return <i>true</i> if versions of the version, token and provider tables
	 * are present and accepted, <i>false</i> otherwise
	 */
	private boolean validateVersionTables(List<BackupEntry> data) {
		// When zero, every entry is checked; when nonzero, the loop stops after the first entry,
		// so later version rows are never seen and the final presence checks can fail.
		int count = instanceCount;
		// check the version of each involved database which gives info if we
		// can read the data
		boolean acceptedVersions[] = { false, false, false };
		
		// used for comparison with actual versions in the restore data
		VersionEntity ve = new VersionEntity();
		OATHTokenEntity ote = new OATHTokenEntity();
		ProviderEntity pe = new ProviderEntity();
		
		try{
			// go through all data to restore and detect versions
			for (BackupEntry entry : data) {
				// Every entry is decoded as a version row; an entry that is not one typically
				// throws and is caught below as an interpretation failure.
				VersionEntity versionEntity = new VersionEntity();
				versionEntity.decode(entry.getData());
				if (versionEntity.getTableName().equals(ve.getAnnotatedTableName())) {					
					acceptedVersions[0] = versionMatches(versionEntity, ve);
					if (!versionMatches(versionEntity, ve)) {
						RestoreLog.logger.warning("Data to restore for job {0} had a non accepted version of the version table.", getReason());
						return false;
					}
					// Continuing skips the later table comparisons and the unknown-table check for
					// a row already matched.
					if (count == 0)
						continue;
				}
				if (versionEntity.getTableName().equals(ote.getAnnotatedTableName())) {
					acceptedVersions[1] = versionMatches(versionEntity, ote);
					if (!versionMatches(versionEntity, ote)) {
						RestoreLog.logger.warning("Data to restore for job {0} had a non accepted version of the OATH token table.", getReason());
						return false;
					}
					if (count == 0)
						continue;
				}
				if (versionEntity.getTableName().equals(pe.getAnnotatedTableName())) {
					acceptedVersions[2] = versionMatches(versionEntity, pe);
					if (!versionMatches(versionEntity, pe)) {
						RestoreLog.logger.warning("Data to restore for job {0} had a non accepted version of the provider table.", getReason());
						return false;
					}
					if (count == 0)
						continue;
				}
				// Revocation status rows are accepted without a version check; any other table
				// name aborts the whole restore.
				if (!versionEntity.getTableName().equals((new RevocationStatusEntity()).getAnnotatedTableName())) {
					RestoreLog.logger.warning("Unknown version entry of OATH data to restore.");
					return false;
				}
				// only the first entry is examined once instances have been counted
				if (count != 0)
					break;
			}
		} catch (Exception e) {
			// Catches any decoding or null error from the loop so a malformed backup rejects the
			// job instead of propagating.
			RestoreLog.logger.warning("Failed to interpret version information in version table before an OATH restore. Message: {0}", e.getMessage());
			return false;
		}
		
		// check if all accepted version matches and we have them
		if (!acceptedVersions[0]) {
			RestoreLog.logger.warning("No version information of version table in data to restore for job {0}.",
					getReason());
			return false;
		}
		if (!acceptedVersions[1]) {
			RestoreLog.logger.warning("No version information of token table in data to restore for job {0}.",
					getReason());
			return false;
		}
		if (!acceptedVersions[2]) {
			RestoreLog.logger.warning("No version information of provider table in data to restore for job {0}.",
					getReason());
			return false;
		}
		return true;
	}
	
	/**
	 * Checks if the version of the actual data that will be restored matches
	 * what is accepted by this restore job as valid.
	 * 
	 * @param fromDatabase Information about the version of the table that is
	 * important
	 * @param entity The entity to which the information in the table is related
	 * to.
	 * @return <i>true</i> if the version information is as expected and
	 * <i>false</i> otherwise.
	 */
	private boolean versionMatches(VersionEntity fromDatabase, OATHEntity entity) {
		// check if the version from the restore data is as expected
		if (fromDatabase.getVersion() == entity.getTableVersion())
				return true;
		// Versions must be exactly equal; neither older nor newer backups are accepted.
		return false;
	}
}
