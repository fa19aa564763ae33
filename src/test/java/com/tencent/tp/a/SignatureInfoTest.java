/*
 * Checks that SignatureInfo reads the certificate of an installed package. The app's own package
 * is given a fixed self-signed certificate through Robolectric's package manager. The subject,
 * issuer and key size read back must match that certificate, and a package that is not installed
 * must give nulls.
 */
package com.tencent.tp.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignatureInfoTest {
    /** A self-signed RSA-1024 certificate, subject and issuer "CN=Weldevel Test" (DER, base64). */
    public static final byte[] CERT = Base64.getMimeDecoder().decode(
            "MIIB0TCCATqgAwIBAgIJAJ/MRYdlrfT2MA0GCSqGSIb3DQEBCwUAMBgxFjAUBgNV"
            + "BAMTDVdlbGRldmVsIFRlc3QwIBcNMjYxMjE3MjMzMDUwWhgPMjEyNjExMjMyMzMw"
            + "NTBaMBgxFjAUBgNVBAMTDVdlbGRldmVsIFRlc3QwgZ8wDQYJKoZIhvcNAQEBBQAD"
            + "gY0AMIGJAoGBAIqX5ZMEjo+OM/jLz5wdxKZM8klauzQPlHh45N4YvVyab3iZdQK1"
            + "nR0Q2nh8zzZGtdraGUDuU7yuP6942BkC1Q+REYiGvRtMjQpGNTHnJHEUBygZQAzW"
            + "YqcwGO+kYMh5eF7gqx0oPXSMuuw9Y5ok65NsfZrvSPOpMgioVh9EH+UdAgMBAAGj"
            + "ITAfMB0GA1UdDgQWBBREFMiYVkEW+32hsCVxdlBIf2bBmDANBgkqhkiG9w0BAQsF"
            + "AAOBgQBAfno4gwgKwsgpHXNF+wiIPFRXAKjC3LdpfxyRP1CfnxWwu4/HX+yehsbL"
            + "OtbJ1xNTx2hGJkNjhiGw5YIQfzfvbnYyBVYtYsFftxMrmduZ1cpwzwMpoxurge3D"
            + "B/aLAZJ+gnbnLumAgcDUDPhTJjwUiZazfuNcGcVSyeo8cEoIdg==");

    /** Gives the app's own package the test certificate as its signer. */
    public static void signApp(Application app) {
        // Writes the signatures into the package info Robolectric keeps for the app, so later
        // package-manager lookups return this certificate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERT)};
    }

    @Test
    public void readsTheAppsOwnCertificateThroughTssSdkRuntime() {
        Application app = RuntimeEnvironment.getApplication();
        signApp(app);
        // Passing a null package name reads the app's own package, as the assertions below expect.
        SignatureInfo info = new SignatureInfo(app, null);
        assertEquals("CN=Weldevel Test", info.getSubjectDn());
        assertEquals("CN=Weldevel Test", info.getIssuerDn());
        // The modulus bytes are read as a BigInteger, so a 1024-bit key gives a bit length of
        // 1024; a leading zero sign byte does not change it.
        assertEquals(1024, new BigInteger(info.getPublicKeyModulus()).bitLength());

        // An unknown package gives nulls rather than an exception.
        SignatureInfo absent = new SignatureInfo(app, "com.example.not.installed");
        assertNull(absent.getSubjectDn());
        assertNull(absent.getPublicKeyModulus());
    }
}
