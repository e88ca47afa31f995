package com.lanlenix.mid.controller.oath;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlenix.core.controller.oath.NodeBinding;
import com.lanlenix.core.controller.oath.OATHTokenIdentifier;
import com.lanlenix.core.controller.oath.ProviderIdentifier;
import com.lanlenix.core.controller.oath.TokenState;
import com.lanlenix.core.controller.oath.callback.BackupInitHandler;
import com.lanlenix.core.controller.oath.callback.RestoreInitHandler;
import com.lanlenix.core.controller.oath.callback.TokenImportHandler;
import com.lanlenix.core.controller.oath.jobs.BackupEntry;
import com.lanlenix.core.controller.oath.jobs.ImportEntry;
import com.lanlenix.core.controller.oath.jobs.Outcome;
import com.lanlenix.core.controller.oath.sync.RestoreRequest;
import com.lanlenix.core.linkcontrol.ByteValue;
import com.lanlenix.core.linkcontrol.LcpException;
import com.lanlenix.core.linkcontrol.LcpOption;
import com.lanlenix.core.linkcontrol.Packet;
import com.lanlenix.core.node.Node;
import com.lanlenix.core.storage.StorageException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OathJobsTest
{
    private OATHStorage storage;

    @BeforeEach
    void setUp() throws Exception
    {
        storage = OathTestDatabase.open();
    }

    private OATHTokenEntity find(long providerId, String tokenId) throws Exception
    {
        return storage.getToken(new OATHTokenIdentifier<ProviderIdentifier>(tokenId, new ProviderIdentifier(providerId)));
    }

    @Test
    void importOfATokenFileAddsItsTokens(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("tokens.txt");
        // Each line is id;seed hex with an optional counter. "broken line" has no separator and is
        // the one expected failure.
        Files.write(file, List.of("A-1;00ff", "A-2;0102;7", "broken line"));

        TokenImportHandler handler = new TokenImportHandler();
        Packet init = OathTestDatabase.packet(1363, 1, 0);
        init.appendAttribute(new LcpOption(260, 77L));
        init.appendAttribute(new LcpOption(258, new ByteValue("Imported")));
        init.appendAttribute(new LcpOption(259, 8, true));
        // Option 266 sets the field separator used to split each line.
        init.appendAttribute(new LcpOption(266, new ByteValue(";")));
        init.appendAttribute(new LcpOption(262, new ByteValue("30;1;1;false")));
        Packet reply = handler.handle(init);
        assertTrue(reply.getAttribute(265).getBooleanValue());
        // Every later packet of this import carries the transaction id from the init reply.
        int tid = reply.getAttribute(264).getIntValue();

        Packet add = OathTestDatabase.packet(1363, 2, tid);
        for (String line : Files.readAllLines(file))
        {
            add.appendAttribute(new LcpOption(34, new ByteValue(line)));
        }
        assertTrue(handler.handle(add).getAttribute(265).getBooleanValue());
        // Action 4 comes before the wait for the job to end; action 3 reads the per-line outcomes
        // only after it.
        handler.handle(OathTestDatabase.packet(1363, 4, tid));
        OathTestDatabase.awaitEnd(tid);

        Packet results = handler.handle(OathTestDatabase.packet(1363, 3, tid));
        int failed = 0;
        for (Enumeration<LcpOption> e = results.getAttributeElements(267); e.hasMoreElements();)
        {
            ImportEntry entry = new ImportEntry();
            assertTrue(entry.parse(e.nextElement()));
            failed += entry.getOutcome() == Outcome.FAIL ? 1 : 0;
        }
        assertEquals(1, failed);
        // The 8 given at init (option 259) becomes the provider's digit count.
        assertEquals(8, storage.getProviders().get(0).getDigits());
        // Seed "00ff" is stored as the bytes 0x00, 0xff, and A-2's third field becomes counter 7.
        assertArrayEquals(new byte[] { 0, (byte) 0xff }, find(77L, "A-1").getSeed());
        assertEquals(Long.valueOf(7), find(77L, "A-2").getCounter());
    }

    @Test
    void backupThenRestoreIntoAnEmptiedStoreGivesBackTheSameTokens() throws Exception
    {
        // The provider name holds ';', the character that splits fields in a backup entry such as
        // "OATH_TOKEN;2". The round trip shows the name is kept whole.
        ProviderEntity p = OathTestDatabase.provider(storage, "Acme; Inc");
        OathTestDatabase.token(storage, p, "B-1", "0a0b");
        OATHTokenEntity revoked = OathTestDatabase.token(storage, p, "B-2", "0c0d");
        revoked.setRevocationStatus(storage.getRevocationStatus(TokenState.REVOKED));
        revoked.setCounter(42L);
        // token() already stored B-2, so the changed status and counter need a second store.
        storage.store(revoked);

        // backup over the node link
        BackupInitHandler backup = new BackupInitHandler();
        Packet init = OathTestDatabase.packet(1364, 1, 0);
        init.appendAttribute(new LcpOption(52, new ByteValue("nightly")));
        init.appendAttribute(new LcpOption(299, 1, false));
        Packet reply = backup.handle(init);
        assertTrue(reply.getAttribute(265).getBooleanValue());
        assertEquals(4 + 1 + 2, reply.getAttribute(274).getLongValue());
        int tid = reply.getAttribute(264).getIntValue();
        OathTestDatabase.awaitEnd(tid);
        List<BackupEntry> entries = new ArrayList<BackupEntry>();
        for (Enumeration<LcpOption> e = backup.handle(OathTestDatabase.packet(1364, 3, tid)).getAttributeElements(267); e.hasMoreElements();)
        {
            entries.add(new BackupEntry(e.nextElement()));
        }

        // Empty the store so every token found afterwards came from the restore.
        storage.deleteAll();
        assertNull(find(p.getId(), "B-1"));

        // restore through the core's request, its packets handed to the handler as the link would
        RestoreInitHandler restore = new RestoreInitHandler();
        RestoreRequest request = new RestoreRequest(1365)
        {
            // sendToNodes is routed to sendAndAwait with no node, and sendAndAwait hands each
            // packet straight to the handler in this JVM.
            @Override
            protected Packet sendToNodes(Packet packet, NodeBinding binding) throws LcpException
            {
                return sendAndAwait(packet, null);
            }

            @Override
            protected Packet sendAndAwait(Packet packet, Node node) throws LcpException
            {
                try
                {
                    return restore.handle(packet);
                }
                catch (StorageException e)
                {
                    // The overridden method may only throw LcpException, so storage failures are
                    // wrapped.
                    throw new LcpException(1, e.getMessage());
                }
            }
        };
        NodeBinding binding = new NodeBinding();
        assertTrue(request.initiateRestore(entries, binding, "nightly"));
        request.sendNoMoreTokens(binding);
        OathTestDatabase.awaitEnd(binding.getIndex());
        // One result is expected for every backup entry sent.
        assertEquals(entries.size(), request.fetchResults(binding).size());

        assertEquals("Acme; Inc", storage.getProviders().get(0).getProviderName());
        assertArrayEquals(new byte[] { 0x0a, 0x0b }, find(p.getId(), "B-1").getSeed());
        OATHTokenEntity back = find(p.getId(), "B-2");
        assertEquals(TokenState.REVOKED, back.getRevocationStatus().getStatus());
        assertEquals(Long.valueOf(42), back.getCounter());
    }

    @Test
    void restoreOfABackupWithAnotherTableVersionIsRefused() throws Exception
    {
        RestoreInitHandler restore = new RestoreInitHandler();
        Packet rinit = OathTestDatabase.packet(1365, 1, 0);
        rinit.appendAttribute(new LcpOption(52, new ByteValue("old")));
        for (String table : new String[] { "VERSION", "PROVIDER" })
        {
            rinit.appendAttribute(new BackupEntry(VersionEntity.TYPE_ID, table + ";1").toOption());
        }
        // OATH_TOKEN's entry carries version 2 where the others carry 1, and the init reply's flag
        // is expected to be false.
        rinit.appendAttribute(new BackupEntry(VersionEntity.TYPE_ID, "OATH_TOKEN;2").toOption());
        assertTrue(!restore.handle(rinit).getAttribute(265).getBooleanValue());
    }
}
