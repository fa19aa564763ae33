/*
 * Reads the first signing certificate of an installed package and exposes its public key number,
 * issuer and subject. The first getter that needs the certificate parses it as X.509 and caches it
 * in a field; if no package name was given, the name is taken from TssSdkRuntime at that moment.
 * Each getter catches every Throwable and returns null when the package, signature list or
 * certificate is unavailable.
 */
package com.tencent.tp.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.tp.TssSdkRuntime;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;

public class SignatureInfo
{
  //Pkg info
  private Context context;
  private X509Certificate certificate; 
  private String packageName;	
  
  /**
   * If packageName was not set, it would direct to the TssSdkRuntime package name.
   */
  public SignatureInfo(Context context, String packageName)
  {
    this.context = context;
    this.packageName = packageName;
  }

  private void ensureCertificateLoaded() throws Exception
  {
    // A null certificate means not yet loaded or not loadable, so a failed load is attempted again
    // on every getter call.
    if( certificate != null )
      return;
    
    loadCertificate();
  }

  private void loadCertificate() throws Exception
  {
    if( packageName == null )
    {
      // The resolved name is stored back, so later loads use it without asking TssSdkRuntime
      // again.
      packageName = TssSdkRuntime.getPackageName();
      
      if( packageName == null )
        return;
    }
    
    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    
    if( pkgInfo == null )
      return;
    
    Signature[] signatures = pkgInfo.signatures;
    if( signatures == null )
      return;
    
    // Only signatures[0] is parsed; any further signers are ignored.
    if( signatures.length > 0 )
    {
      CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
      byte[] signatureBytes = signatures[0].toByteArray();
      InputStream certStream = new ByteArrayInputStream(signatureBytes);
      Certificate cert = certFactory.generateCertificate( certStream );
      
      certificate = (X509Certificate)cert;
    }
  }
  
  /**
   * Get the public key modulus of the signature.
   */
  public String getPublicKeyModulus()
  {
    String modulus = null;

    try
    {
      ensureCertificateLoaded();
      
      if( certificate != null )
      {
        PublicKey publicKey = certificate.getPublicKey();
        String publicKeyAlgorithm = publicKey.getAlgorithm();
        
        // Algorithms are matched by substring: for RSA names the modulus is returned, and for DSA
        // names the prime P, both as decimal strings; any other algorithm leaves null.
        if (publicKeyAlgorithm != null  && publicKeyAlgorithm.indexOf("RSA") != -1 )
        {
          RSAPublicKey rsa = (RSAPublicKey) publicKey;
          modulus = rsa.getModulus().toString();
        }      
        else
          if (publicKeyAlgorithm != null  && publicKeyAlgorithm.indexOf("DSA") != -1 )
          {
            DSAPublicKey dsa = (DSAPublicKey) publicKey;
            modulus = dsa.getParams().getP().toString();          
          }
      }
    }
    catch(Throwable ex)
    {
      //Ignore any exception thrown while loading.
    }
    
    return modulus;
  }
  
  
  /**
   * Get issuer DN
   */
  public String getIssuerDn()
  {

    String result = null;
    
    try
    {
      ensureCertificateLoaded();
      if( certificate != null )
      {
        // The issuer's string form is returned unchanged; any exception during loading or lookup
        // resets the result to null.
        Principal issuerPrincipal = certificate.getIssuerDN();
        result = issuerPrincipal.toString();
      }
    }
    catch(Throwable ex)
    {
      result = null;
    }
    
    return result;
  }
  
  /**
   * Get subject DN
   */
  public String getSubjectDn()
  {
    String result = null;
    
    try
    {
      ensureCertificateLoaded();
      if( certificate != null )
      {
        Principal subjectPrincipal = certificate.getSubjectDN();
        result = subjectPrincipal.toString();
      }
    }
    catch(Throwable ex)
    {
      result = null;
    }
    
    return result;
    
  }
}
