package mellano.jspInfra.beansGen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.deployment.DeploymentDescriptor;

/**
 * Using a class (either conversation or entity) it goes through all 'set'/'get' methods that exist in this class and creates another class,
 * that holds page beans while talking to the Struct beans and to the conversation classes.
 */

public class ConversationToJSPBean
{
	/**
	 * "." is the working directory. An empty package means neither generated file gets a package
	 * line.
	 */
	private String m_targetDirName = ".";		
	private String m_targetPackage = "";
	private String m_convClassName;
	private PrintWriter m_targetFile;
	private Class m_convClass;
	private String m_DeploymentDescriptorSuffix = "BeanDD.ser";
	protected String m_superClass = null;
	private String m_DeploymentDescriptor = null;
	private String m_jndi = null;

	
	public final String SUFFIX = "JspBean";
	public final String SUFFIX_INTERFACE = "";
	public final String JSP_STRUCT_SUFFIX = "JspStruct";
	public final String FORMATTER_CLASS_SUFFIX = "Formatter";
	private final String BEAN_HOME_NAME = "beanHomeName"; // jndi name
	
	// internal use 
	private static String CLASS_PREFIX = "mellano"; 

	/**
	 * Creates an Generic bean using the "get" and "set" methods of the conversation class.
	 * @param a list of arguments [-opt option] :
	 * <P>
	 * -d target directory<BR>
	 * -p target package<BR>
	 * -filter application filter<BR>
	 * -D DeploymentDescriptor file full path <BR>
	 * -NAME jndi<BR>
	 * complete class name<BR>
	 * this array must contain at least one argument which is the fully "qualified" java name
	 * of the class that be translated.
	 */
	public ConversationToJSPBean(String[] args)
	{
		// handle options
		try
		{
			parseArgs(args);
		}
		catch(Exception e)
		{
			usage();
			System.exit(1);
		}
		
		// the constructor is intended to be passed an array of arguments
		getConversationClass();
		// Writes the interface the bean implements. SUFFIX_INTERFACE is empty, so the interface
		// has the conversation class's simple name, e.g. Foo.java next to FooJspBean.java. A class
		// with no interfaces stops the run before the bean file is opened.
		createConvInterfaces(m_convClass); // generate Interfaces first
		// This must run before every other bean step. It opens m_targetFile and fills in the
		// default descriptor path that createJSPBeanConstructor tests with endsWith.
		createJSPBeanSourceFile();
		createJSPBeanHeader();	
		// Fields are declared before the methods that assign them. createJSPBeanClearMethod
		// repeats the same filter and dedupe, so every field declared here is nulled in clear().
		createJSPBeanProperties();
		createJSPBeanConstructor();
		createJSPBeanSetMembers();
		createJSPBeanMethods();
		createJSPBeanClearMethod();
		// Runs after every generated member and before the closing brace is written.
		callExtraCodeGeneration(args);
		closeJSPBeanSourceFile();
	}
	
	/**
	 * construct the JspBean generator with the arguments provided in the command line
	 */
	public static void main(String[] args)
	{
		new ConversationToJSPBean(args);
	}
	
	/**
	 * Prints how to send the arguments to this class
	 */
	public static void usage()
	{
		System.out.println("ConversationToJSPean [-d <target directory>] [-p <target package>]\n" +
							"[-filter <application package filter>]\n" +
							"[-D <DeploymentDescriptor full path>] [-NAME JndiName] file\n" +
							" The DeploymentDescriptor can be both : a text file or a ser file.\n Don't forget to include in the CLASSPATH the vendor's ejb classes,\n if the ser file is in use (e.g. : ejb/weblogic/classes). The Use of -NAME is "+ 
							"insted of using SER file, you need to supply\n the jndiName of the bean you want to generate, (to use with base classes).\n");
	}
	
	/**
	 * order options into store
	 */
	private void parseArgs(String[] args)
	{
		for(int i = 0; i < args.length; i++)
		{
			if("-d".equals(args[i]))
			{
				// Each option consumes the next argument. An option given last throws
				// ArrayIndexOutOfBoundsException, which the constructor turns into usage and
				// exit(1). Any other token becomes the class name, and the last such token wins.
				m_targetDirName = args[++i];
			}
			else if ("-e".equals(args[i]))
			{
				// -e names the superclass of the generated bean, used in place of GenericJspBean.
				m_superClass = args[++i];
			}
			else if("-p".equals(args[i]))
			{
				m_targetPackage = args[++i];
			}
			else if ("-D".equals(args[i]))
			{
				m_DeploymentDescriptor = args[++i];			
			}
			else if ("-filter".equals(args[i]))
			{
				// CLASS_PREFIX is static, so -filter affects every instance in this JVM.
				CLASS_PREFIX = args[++i];			
			}
			else if ("-NAME".equals(args[i]))
			{
				m_jndi = args[++i];			
			}
			else
			{
				// initiate convClassName
				m_convClassName = args[i];			
			}
		}
		if ((m_jndi != null) && (m_DeploymentDescriptor != null))
		{
			// the user choose to enter the jndi and also define the ser file.
			// in this case, SER file will be use.
			m_jndi = null;
		}
	}

	/**
	 * Sets the member variable to the class that we are working with.
	 */
	private void getConversationClass()
	{
		if(m_convClassName == null)
		{
			usage();
			System.exit(1);
		}
		try
		{
			// The conversation class must be on the classpath. Class.forName also runs its static
			// initializers.
			m_convClass = Class.forName(m_convClassName);
		}
		catch(ClassNotFoundException e)
		{
			System.out.println("Failed to load class :" + m_convClassName);
			usage();
			System.exit(1);
		}
	}

	/**
	 * Creates the source file for the JSP beans.
	 */
	private void createJSPBeanSourceFile()
	{
		// Find DeploymentDescriptors file name.
		String className = lastToken(m_convClassName); 


		if(m_DeploymentDescriptor == null)
		{
			// no given deployment descriptor, have a second try
			// by finding the ser file itself
			m_DeploymentDescriptor = className + m_DeploymentDescriptorSuffix;
		}

		// file name for java source code
		String fileName = className + SUFFIX + ".java";
		 
		System.out.println("Depoyment file is : " + m_DeploymentDescriptor); 
		System.out.println("file name is :" + fileName); 
		System.out.println("orig class name is :" + m_convClassName);
		 
		// try to create the file
		String filePath = m_targetDirName + File.separator + fileName;
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(filePath);
			System.out.println("Create output file :" + filePath);
		}
		catch(Exception e)
		{
			System.out.println("Failed to create output file :" + filePath);
			System.exit(1);
		}

		m_targetFile = new PrintWriter(stream);

		if(!m_targetPackage.equals(""))
		{
			m_targetFile.println("package " + m_targetPackage + ";");
			m_targetFile.println("");
		}
		m_targetFile.println("import mellano.jspInfra.beans.*;");
		m_targetFile.println("import mellano.jspInfra.agent.*;");
		m_targetFile.println("import mellano.jspInfra.exceptions.*;");
		m_targetFile.println("import mellano.jutil.message.Messenger;");
		m_targetFile.println("import mellano.ejbInfra.exceptions.*;");
		m_targetFile.println("import java.lang.reflect.*;");
		m_targetFile.println("import javax.servlet.http.*;");
		m_targetFile.println("");	

		// If the user supplied his own superclass use it instead of the GenericJspBean
		if (m_superClass != null)
		{
			// With -e the generated class does not implement the generated interface.
			m_targetFile.println("public class " + lastToken(m_convClassName) + SUFFIX + " extends " + m_superClass + " {");		
		}
		else
		{
			String convClassName = lastToken(m_convClassName);
			m_targetFile.println("public class " + convClassName + SUFFIX +" extends GenericJspBean "+" implements "  + convClassName + " { ");		
		}
	}
	
	/**
	 * @return Method[]
	 * @param clazz
	 */
	protected static Method[] getClassDeclaredMethods(Class clazz) 
	{
		// Only methods declared by clazz itself are returned, not inherited ones, and only public
		// ones.
		Method[] tmpArr = clazz.getDeclaredMethods(); 
		Method[] retArr = null;
		Vector v = new Vector();
		for(int i = 0; i < tmpArr.length; i++) 
		{
			if(Modifier.isPublic(tmpArr[i].getModifiers())) 
			{
				v.addElement(tmpArr[i]);
			}
		}
		retArr = new Method[v.size()];
		v.copyInto(retArr);
		return retArr;
	}
	
	
	/**
	 * @return Method[]
	 * @param clazz
	 */
	protected static Method[] getClassMethods(Class clazz) 
	{
		// getMethods also returns public inherited methods, e.g. those of Object. Callers drop
		// these with the CLASS_PREFIX check. The order is unspecified, so the order of generated
		// members may vary between runs.
		Method[] tmpArr = clazz.getMethods(); 
		Method[] retArr = null;
		Vector v = new Vector();
		for(int i = 0; i < tmpArr.length; i++) 
		{
			if(Modifier.isPublic(tmpArr[i].getModifiers())) 
			{
				v.addElement(tmpArr[i]);
			}
		}
		retArr = new Method[v.size()];
		v.copyInto(retArr);
		return retArr;
	}
	
	/**
	 * Creates the header of the file. The comment section at the beginning of the file.
	 */
	private void createJSPBeanHeader()
	{
		m_targetFile.println("");
		m_targetFile.println("\t// JAVA GENERATED BY INFRA - DO NOT MODIFY MANUALY.");
	}
	
	/**
	 * Creates the getJndiName method.
	 */
	private void createJSPBeanSetMembers()
	{
		m_targetFile.println("");
		m_targetFile.println("\t/** ");
		m_targetFile.println("\t * The jndi naming variable.  ");
		m_targetFile.println("\t */ ");
		m_targetFile.println("\tpublic String getJndiName(){");
		m_targetFile.println("\t\treturn jndiName;");
		m_targetFile.println("\t}");
		m_targetFile.println("");	
	}

	/**
	 * Creates the constructor of the jspBean. In this constructor method we save the jndiName of the
	 * ConversationHome class that this jsp bean wrapper.
	 */
	private void createJSPBeanConstructor()
	{
		 
		String jndiName = null;
		
		// get the jndi name description. if the user supplied -NAME, use it
		if (m_jndi != null)
		{
			jndiName = new String(m_jndi);		
		}
		// if a text file is in use
		else if (m_DeploymentDescriptor.endsWith(".txt"))		
		{
			jndiName = getJndiNameText();
		}
		// else it is a SER file.
		else
		{
			jndiName = getJndiNameSer();
		}
					
		m_targetFile.println("");
		m_targetFile.println("\t/** ");
		m_targetFile.println("\t * The constructor - assigns the jndiName variable && invokes the super.  ");
		m_targetFile.println("\t */ ");
		m_targetFile.println("");				
		m_targetFile.println("\tpublic " + lastToken(m_convClassName) + SUFFIX + "(){");
		m_targetFile.println("\t\tsuper();");
		// A text descriptor without a beanHomeName key yields null, which is written as the
		// literal "null".
		m_targetFile.println("\t\tjndiName = \"" + jndiName + "\"" + ";");			
		m_targetFile.println("\t}");		
	}
	
	/**
	 * Creates the all methods of the conversation class as casting methods that we just saw before.
	 */
	private void createJSPBeanMethods()
	{
		Method[] allMethods = getClassMethods(m_convClass);

			m_targetFile.println("");
			m_targetFile.println("\t/** ");
			m_targetFile.println("\t * The getXXX && setXXX methods - invoked via the Agent ");
			m_targetFile.println("\t */ ");
					
		for(int i = 0; i < allMethods.length; i++)
		{
			//  only those that we have implemented our own code
			if (allMethods[i].getDeclaringClass().getName().startsWith(CLASS_PREFIX))
			{
				createJSPBeanMethod(allMethods[i]); 
				m_targetFile.println("");
			}
		}
	}
	
	/**
	 * Finalizes the constructed and the printed file with a close bracket, after all the methods were created,
	 * and then close the stream.
	 */
	private void closeJSPBeanSourceFile()
	{
		m_targetFile.println("}");
		m_targetFile.close();
	}
	
	/**
	 * Creates a method in the JspBean casting 'set'/'get' methods.
	 * @param method method to be casted.
	 */
	private void createJSPBeanMethod(Method method)
	{
		String methodName = method.getName();
		
		// handle get methods (except getClass)
		if (methodName.startsWith("get") && !methodName.equals("getClass"))
		{			
			createJSPBeanGetMethod(method); // use JSPstructs 
			createJSPBeanGetFormattedMethod(method); 
		}
		else if (methodName.startsWith("set"))
		{
			// handle set methods
			// create set without the word formatted (gets JSPstruct objects as parameter)
			createJSPBeanSetMethod(method,false); 
			createJSPBeanSetFormattedMethod(method);  // get Strings
			createJSPBeanSetMethod(method,true);			// lower case ,used for old jsp's
	
		}

	}
	
	/**
	 * Creates a 'set' method in the JspBean casting 'set' method.
	 * @param method method to be casted.
	 * @param deprecated true if the method are intended to by deprecated.
	 */
	private void createJSPBeanSetMethod(Method method,boolean deprecated)
	{
		Class[] methodParams = method.getParameterTypes();
		String methodParamType = null;
		
		// A setter with any other number of parameters gets no JSP setter.
		if(methodParams.length != 1)
		{
			return; // signature is not valid, skip it
		}
		
		String methodStr = null;
		if (deprecated)
		{
			// to support otc code, use this syntax.
			methodStr = "\tpublic void " + (method.getName().toLowerCase()) + "(";
			// The doc comment is written at once, while methodStr is only being built, so it lands
			// directly above the lowercase method. For example, setfirstname delegates to
			// setFirstName.
			printDeprecatedMessage();			
		}
		else
		{
			methodStr = "\tpublic void " + method.getName() + "(";	
		}
				
		if (methodParams[0].isArray())
		{
			methodStr +=(handleArrayMethod(methodParams[0]) + " input) throws JspInfraException, ValidationException {");
			methodParamType = handleArrayMethod(methodParams[0]);
		}
		else if (methodParams[0].isPrimitive())
		{
			// A primitive parameter keeps its primitive name in the signature, while
			// methodParamType becomes the wrapper. For int this gives new IntegerJspStruct(new
			// Integer(input)).
			methodStr +=(methodParams[0].getName() + " input) throws JspInfraException, ValidationException {");
			methodParamType = handlePrimitiveMethod(methodParams[0]);
		}
		else
		{
			methodStr +=(methodParams[0].getName() + " input) throws JspInfraException, ValidationException {");
			methodParamType = methodParams[0].getName();
		} 
		// get rid of the fully qualified class. (if exists)
		methodParamType = methodParamType.substring(methodParamType.lastIndexOf(".") +1);
						
		m_targetFile.println(methodStr);

		if(deprecated)
		{
			m_targetFile.println("\t\t" + method.getName() + "(input);");
			m_targetFile.println("\t}");
			m_targetFile.println("");
		}
		else
		{
			String methodName = method.getName().substring(3);
			
			m_targetFile.println("\t\ttry{");
			// The agent gets the property name without "set", e.g. "FirstName". The cached field
			// is m_firstName.
			m_targetFile.println("\t\t\tagent.set(getConversationName(),\"" + methodName + "\"" + ",input);");			
			// The flag is raised only after agent.set returns, so a failed set leaves the cached
			// values in place.
			m_targetFile.println("\t\t\tm_DirtyFlag = true;");

			// create a new Struct and give it to the m_ field
			if (methodParams[0].isArray())
			{
				// For int[] this writes "m_x = new IntegerJspStruct[input.length];", and each
				// element is boxed below.
				m_targetFile.println("\t\t\tm_" + convertFirstCharToLower(methodName) + " = " + "new " + getArrayJspStructName(methodParams[0]).substring(getArrayJspStructName(methodParams[0]).lastIndexOf(".")+1) + "JspStruct" + "[input.length];");
				m_targetFile.println("\t\t\tfor (int i = 0; i < input.length; i++) {");

				// handle primitive arrays
				if (methodParams[0].getComponentType().isPrimitive()) 
				{
					m_targetFile.println("\t\t\t\tm_" + convertFirstCharToLower(methodName) + "[i] = " + "new " + getArrayJspStructName(methodParams[0]).substring(getArrayJspStructName(methodParams[0]).lastIndexOf(".")+1) + "JspStruct" + "(" + "new " +handlePrimitiveMethod(methodParams[0].getComponentType())+ "(input[i]));");
				}
				else {
					// handle object arrays.
					m_targetFile.println("\t\t\t\tm_" + convertFirstCharToLower(methodName) + "[i] = " + "new " + getArrayJspStructName(methodParams[0]).substring(getArrayJspStructName(methodParams[0]).lastIndexOf(".")+1) + "JspStruct" + "(input[i]);");					
				}
				
				m_targetFile.println("\t\t\t}");				
			}
			// handle primitive
			else if (methodParams[0].isPrimitive())
			{
				m_targetFile.println("\t\t\tm_" + convertFirstCharToLower(methodName) + " = " + 
								"new " + methodParamType + "JspStruct" + "(" + 
								"new " + methodParamType + "(input));");				
			}
			else
			{
				m_targetFile.println("\t\t\tm_" + convertFirstCharToLower(methodName) + " = " + "new " + methodParamType + "JspStruct" + "(input);");					
			}

			// ValidationException and JspInfraException reach the caller unchanged. Any other
			// exception is logged and wrapped.
			m_targetFile.println("\t\t} catch (Exception e) {");
			m_targetFile.println("\t\t\tif (e instanceof ValidationException) {");
			m_targetFile.println("\t\t\t\tthrow (ValidationException)e;");
			m_targetFile.println("\t\t\t} else if (e instanceof JspInfraException) {");
			m_targetFile.println("\t\t\t\tthrow (JspInfraException)e;");
			m_targetFile.println("\t\t\t} else {");
    			m_targetFile.println("\t\t\t\tnew Messenger().ERROR(\"JspBean.setter() - Got Exception from agent\",e);");
			m_targetFile.println("\t\t\t\tthrow new JspInfraException(e);");
			m_targetFile.println("\t\t\t}");
			m_targetFile.println("\t\t}");
			m_targetFile.println("\t}");
			m_targetFile.println("");
		}				
	}


	/**
	 * Creates a 'set' method in the JspBean casting 'set' method.
	 * @param method method to be casted.
	 */
	private void createJSPBeanSetFormattedMethod(Method method)
	{
		Class[] methodParams = method.getParameterTypes();
		int paramSize = methodParams.length;		
		String formattedMethodParamType = null;
		
		if (methodParams[0].isArray())
		{
			formattedMethodParamType =getArrayJspStructName(methodParams[0]);
		}
		else if (methodParams[0].isPrimitive())
		{
			// For int this is "java.lang.Integer". The formatter is IntegerFormatter, and the
			// parsed object is cast to Integer and unboxed with intValue().
			formattedMethodParamType = "java.lang." + handlePrimitiveMethod(methodParams[0]);
		}
		else
		{
			formattedMethodParamType = methodParams[0].getName();
		}

		
		if (methodParams[0].isArray())
		{
			// no such arrays has defined.
			return;
		}					
		if(paramSize != 1)
		{
			return;
		}		
		String fullMethodName = method.getName();
		String prefix = fullMethodName.substring(0,3);
		String suffix = fullMethodName.substring(3);
		// e.g. setFirstName becomes setFormattedFirstName.
		String methodName = prefix + "Formatted" + suffix;
		
		String notFormattedParamType =  formattedMethodParamType.substring(formattedMethodParamType.lastIndexOf(".")+1);
		String methodStr = "\tpublic void " + methodName + " (String input) throws Exception, ValidationException{";
		// incase there is a formatter, parse it.
		m_targetFile.println(methodStr);
		// The formatter's parse call sits outside the try, so its exceptions propagate through
		// "throws Exception". Only a ClassCastException from the typed call below leads to the
		// fallback.
		m_targetFile.println("\t\tObject obj = " + notFormattedParamType + FORMATTER_CLASS_SUFFIX + ".parse(input);");		
		m_targetFile.println("\t\ttry {");

			if (methodParams[0].isPrimitive()) 
			{
				m_targetFile.println("\t\t\t" + method.getName() + "(((" + formattedMethodParamType +")obj)." + methodParams[0].getName() + "Value());");	
			} 
			else
			{
				m_targetFile.println("\t\t\t" + method.getName() + "((" + formattedMethodParamType +")obj);");
			}		
			
		m_targetFile.println("\t\t} catch (ClassCastException e1) {");
		m_targetFile.println("\t\t\ttry {");
		// The fallback builds the value through the type's public String constructor. A type
		// without one ends in JspInfraException.
		m_targetFile.println("\t\t\t\tClass type = Class.forName(\"" + formattedMethodParamType + "\");");		
		m_targetFile.println("\t\t\t\tClass[] paramTypes = {Class.forName(\"java.lang.String\")};");
		m_targetFile.println("\t\t\t\tObject[] params = {input};");
		m_targetFile.println("\t\t\t\tConstructor constructor = type.getConstructor(paramTypes);");
		m_targetFile.println("\t\t\t\tobj = constructor.newInstance(params);");

		if (methodParams[0].isPrimitive()) 
		{
	    		m_targetFile.println("\t\t\t\t" + method.getName() + "(((" + formattedMethodParamType +")obj)." + methodParams[0].getName() + "Value());");						
		}
		else
		{
	    		m_targetFile.println("\t\t\t\t" + method.getName() + "((" + formattedMethodParamType +")obj);");						
		}		

		m_targetFile.println("\t\t\t} catch (Exception e2) {");
		m_targetFile.println("\t\t\t\tnew Messenger().ERROR(\"Cannot parse String value for " + formattedMethodParamType + " setter\");");
		m_targetFile.println("\t\t\t\t\tthrow new JspInfraException(e2);");
		m_targetFile.println("\t\t\t}");
		m_targetFile.println("\t\t}");
		m_targetFile.println("\t}");			
		m_targetFile.println("");

	}
	
	/**
	 * Creates a 'get' method in the JspBean for a conversation 'get' method.
	 * @param method method to be casted.
	 */
	private void createJSPBeanGetMethod(Method method)
	{
		Class returnType = method.getReturnType();
		String methodName = method.getName();
		String returnTypeStr = returnType.getName();
		String methodNameStr = methodName.substring(3);
		String formattedValueStr = null;
		String returnTypeWOQualifier = null;
		String returnTypeReplaceAllDot = null;
		String returnTypeForFormatter = null;

		if (returnType.isArray())
		{
			returnTypeStr = getArrayJspStructName(returnType);
			returnTypeStr = returnTypeStr + "[]";
			returnTypeReplaceAllDot = returnTypeStr.substring(0,returnTypeStr.lastIndexOf("["));
			returnTypeReplaceAllDot = returnTypeReplaceAllDot + "JspStruct[]"; // Add Struct objects.
			returnTypeForFormatter = returnTypeReplaceAllDot.substring(returnTypeReplaceAllDot.lastIndexOf(".")+1);			
		}		
		else if (returnType.isPrimitive())
		{
			returnTypeStr = handlePrimitiveMethod(returnType);
		}
		
		// trim all qualifiers		
		returnTypeWOQualifier = returnTypeStr.substring(returnTypeStr.lastIndexOf(".")+1);
		returnTypeReplaceAllDot = returnTypeWOQualifier;
		formattedValueStr = returnTypeWOQualifier.concat(FORMATTER_CLASS_SUFFIX);

		if (returnType.isArray())
		{
			m_targetFile.println("\tpublic " + returnTypeForFormatter + " " + methodName + "()throws JspInfraException{");
		}
		else
		{
			m_targetFile.println("\tpublic " + returnTypeReplaceAllDot + JSP_STRUCT_SUFFIX + " " + methodName + "()throws JspInfraException{");
		}
		m_targetFile.println("\t\tObject obj = null;");

		// clear cached values if dirty
		m_targetFile.println("\t\tif (m_DirtyFlag) {");
		m_targetFile.println("\t\t\tclear();");
		m_targetFile.println("\t\t\tm_DirtyFlag = false;");
		m_targetFile.println("\t\t}"); // end

		// let the get method pick the values from the Struct bean.
		// as a result we always maintain the value in the memory. (as a local field)
		m_targetFile.println("\t\tif (m_" + convertFirstCharToLower(methodNameStr) + " != null) return m_" + convertFirstCharToLower(methodNameStr) + ";");			

		
		m_targetFile.println("\t\ttry {");
		m_targetFile.println("\t\t\ttry {");
		m_targetFile.println("\t\t\t\tobj = agent.get(getConversationName(),\"" + methodNameStr + "\"" + ");");
		// An UnknownValueException gives the formatter default (or an empty array). Any other
		// exception is logged and wrapped here. The outer catch then passes that JspInfraException
		// through without logging it a second time.
		m_targetFile.println("\t\t\t} catch (Exception e) {");
		m_targetFile.println("\t\t\t\tif (e instanceof UnknownValueException) {");
		if (returnType.isArray())
		{
			// Drops the final "]" and appends "0]", e.g. "new IntegerJspStruct[0]".
			m_targetFile.println("\t\t\t\t\treturn new " + returnTypeForFormatter.substring(0,returnTypeForFormatter.length()-1) + "0];");
					
		} 
		else
		{
			m_targetFile.println("\t\t\t\t\tobj = " + formattedValueStr + ".getDefaultValue();");
		} 
		m_targetFile.println("\t\t\t\t} else {");
		m_targetFile.println("\t\t\t\t\tnew Messenger().ERROR(\"JspBean.getter() - Got Exception from agent\",e);");
		m_targetFile.println("\t\t\t\t\tthrow new JspInfraException(e);");
		m_targetFile.println("\t\t\t\t}");
		m_targetFile.println("\t\t\t}");
		// A null from the agent returns a fresh default struct without caching it, so the next
		// call asks the agent again. The UnknownValueException default set above is non-null and
		// is cached.
		m_targetFile.println("\t\t\tif (obj == null) {");
		if (returnType.isArray())
		{ 
			m_targetFile.println("\t\t\t\treturn new " + returnTypeForFormatter.substring(0,returnTypeForFormatter.lastIndexOf("[")) + "[0];");			

		} 
		else
		{
			m_targetFile.println("\t\t\t\treturn new " + returnTypeWOQualifier + JSP_STRUCT_SUFFIX + "(" + returnTypeWOQualifier + FORMATTER_CLASS_SUFFIX + 
								".getDefaultValue());");
		}
		m_targetFile.println("\t\t\t} else {");
		if (returnType.isArray())
		{
			m_targetFile.println("\t\t\t\t" + handleArrayMethod(returnType) + " tmpArray = (" +handleArrayMethod(returnType) + ")obj;");
			// Produces, e.g., "new IntegerJspStruct[tmpArray.length]".
			m_targetFile.println("\t\t\t\tm_" + convertFirstCharToLower(methodNameStr) + " = new " + returnTypeForFormatter.substring(0,returnTypeForFormatter.length()-1) + "tmpArray.length];");
			m_targetFile.println("\t\t\t\tfor (int i = 0; i < tmpArray.length; i++) {");
			
			// handle primitive arrays
			if (method.getReturnType().getComponentType().isPrimitive()) 
			{
				// length-2 strips "[]" to reach the element constructor, e.g. "new
				// IntegerJspStruct(new Integer( tmpArray[i]))".
				m_targetFile.println("\t\t\t\t\tm_" + convertFirstCharToLower(methodNameStr) + "[i] = new " + returnTypeForFormatter.substring(0,returnTypeForFormatter.length()-2) + "(" + "new " +handlePrimitiveMethod(returnType.getComponentType())+ "( tmpArray[i]));");
			}
			else
			{
				m_targetFile.println("\t\t\t\t\tm_" + convertFirstCharToLower(methodNameStr) + "[i] = new " + returnTypeForFormatter.substring(0,returnTypeForFormatter.length()-2) + "(tmpArray[i]);");
			}
			
			m_targetFile.println("\t\t\t\t}");			
		}				
		else if (returnType.isPrimitive()) 
		{
			// For a primitive property the agent must return the wrapper, e.g. Integer for int.
			// Any other type fails the cast and ends in JspInfraException.
			m_targetFile.println("\t\t\t\tm_" + convertFirstCharToLower(methodNameStr) + " = new " + returnTypeWOQualifier + 
									JSP_STRUCT_SUFFIX + "((" + handlePrimitiveMethod(returnType) + ")obj);");
		}
		else
		{
			m_targetFile.println("\t\t\t\tm_" + convertFirstCharToLower(methodNameStr) + " = new " + returnTypeReplaceAllDot + JSP_STRUCT_SUFFIX + 
								"((" + returnType.getName() + ")obj);");
		}
		m_targetFile.println("\t\t\t\treturn m_" + convertFirstCharToLower(methodNameStr) + ";");
		m_targetFile.println("\t\t\t}");
		m_targetFile.println("\t\t} catch (Exception e) {");
		m_targetFile.println("\t\t\tif (e instanceof JspInfraException) {");
		m_targetFile.println("\t\t\t\tthrow (JspInfraException)e;");
		m_targetFile.println("\t\t\t} else {");
    		m_targetFile.println("\t\t\t\tnew Messenger().ERROR(\"JspBean.getter() - Got Exception from agent\",e);");
		m_targetFile.println("\t\t\t\tthrow new JspInfraException(e);");
		m_targetFile.println("\t\t\t}");
		m_targetFile.println("\t\t}");
		m_targetFile.println("\t}");	
	}
	
	/**
	 * Creates a formatted 'get' method in the JspBean for a conversation 'get' method.
	 * @param method method to be casted.
	 */
	private void createJSPBeanGetFormattedMethod(Method method)
	{
		Class returnType = method.getReturnType();
		String methodName = method.getName();
		String returnTypeStr = returnType.getName();
		String methodNameStr = methodName.substring(3);
		String prefix = methodName.substring(0,3);
		String formatedMethodName = prefix + "Formatted" + methodNameStr;
		String returnTypeWOQualifier = null;
	
		// Arrays get no formatted getter either here or in createInterfaceFormatedMethod. Both
		// places must agree, or the bean will not compile against its interface.
		if (returnType.isArray())
		{
			// no such arrays has defined.
			return;
		}
		else if (returnType.isPrimitive()) 
		{
			returnTypeStr = handlePrimitiveMethod(returnType);
		}
		// trim all qualifiers		
		returnTypeWOQualifier = returnTypeStr.substring(returnTypeStr.lastIndexOf(".")+1);

		m_targetFile.println("\tpublic String " + formatedMethodName + "()throws JspInfraException {");
		m_targetFile.println("\t\t" + returnTypeWOQualifier + JSP_STRUCT_SUFFIX + " jspStruct = " + method.getName() + "();"); 
		// The formatted getter goes through the plain getter, so it shares that getter's caching
		// and defaults.
		m_targetFile.println("\t\treturn " + returnTypeWOQualifier + FORMATTER_CLASS_SUFFIX + ".format(jspStruct.narrow());");
		m_targetFile.println("\t}"); 
		m_targetFile.println("");			
	}

	/**
	 * @return
	 * @param a class to be converted from a primitive type such as char to a matching String
	 */
	public static String handleArrayMethod(Class clazz)
	{
		String memberType = getArrayMemberType(clazz);
		String temp      = clazz.toString();
		if(memberType.equals(temp))
		{
			return temp;
		}
		else
		{
			// e.g. int[] gives "int[]" and String[] gives "java.lang.String[]".
			return memberType + "[]";
		}
			
	}   
	
	/**
	 * @return
	 * @param clazz
	 */
	public static String getArrayJspStructName(Class clazz) 	
	{
		String returnStr = null;
		if (clazz.isArray()) 
		{
			// handle type 
			String clazzType = handlePrimitiveMethod(clazz.getComponentType());
			returnStr  = clazzType;
		}
		else
		{
			returnStr = clazz.toString();
		}
		return returnStr;
	} 
	
	/**
	 * @return
	 * @param clazz
	 */
	public static String getArrayMemberType(Class clazz)
	{
		int    length = clazz.toString().length();
		// clazz must be a one-dimensional array class. Its toString is "class [" plus the
		// descriptor, so substring(7) starts at the descriptor. "class [I" gives 'I', which
		// returns "int". "class [Ljava.lang.String;" falls through, and substring(8, length-1)
		// strips "L" and ";" to give "java.lang.String".
		String memberType = clazz.toString().substring(7);
		char   c		  = memberType.charAt(0);
		switch(c)
		{
			case 'Z':
				return "boolean";
			case 'B':
				return "byte";
			case 'S':
				return "short";
			case 'I':
				return "int";
			case 'J':
				return "long";
			case 'F':
				return "float";
			case 'D':
				return "double";
			case 'C':
				return "char";
			default:
				break;
		}
		if(length < 9)
		{
			
			return clazz.toString();
		}
		else
		{
			return clazz.toString().substring(8, length-1);
		}
	    
	}
		
	/**
	 * Extracts the jndiName from the deploymentDescription, in case that the user did not
	 * enter it as a parameter in the command line.
	 * @return jndiName
	 */
	private String getJndiNameText()
	{
		Properties props = new Properties();
		FileInputStream stream = null;

		try
		{
			File f = new File(m_DeploymentDescriptor);
			stream = new FileInputStream(f);
			System.out.println("Create input file :" + m_DeploymentDescriptor);
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			System.out.println("Failed to load file :" + m_DeploymentDescriptor);
			usage();
			System.exit(1);
		}
		
		try
		{
			props.load(stream);
			stream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			System.out.println("Failed to load properties from :" + m_DeploymentDescriptor);
			System.out.println("check the DeploymentDescriptors syntax");

			System.exit(1);
		}

		// A missing beanHomeName key returns null.
		String beanHomeName = props.getProperty(BEAN_HOME_NAME);
		
		return beanHomeName;
	}

	/**
	 * Extracts the jndiName from the deploymentDescription, in case that the user did not
	 * enter it as a parameter in the command line.
	 * @return jndiName
	 */
	private String getJndiNameSer()
	{
		
		ObjectInputStream stream = null;
		DeploymentDescriptor descriptor = null;

		try
		{
			// Reading a .ser descriptor needs the vendor's EJB classes on the classpath, as usage
			// states.
			stream = new ObjectInputStream(new FileInputStream(m_DeploymentDescriptor));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to load file :" + m_DeploymentDescriptor);
			usage();
			System.exit(1);
		}

		try
		{
			descriptor = (DeploymentDescriptor)stream.readObject();
			stream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to read the object :" + m_DeploymentDescriptor);
			usage();
			System.exit(1);
		}

		return descriptor.getBeanHomeName().toString(); 
	}
	
	/**
	 * Gets a string and returns only the last word without the "." characters. (this strings mark
	 * the packages of the class).
	 * @param str input string 
	 * @return source word without the "."
	 */
	private String lastToken(String str)
	{
		// Recursive: "a.b.Foo" gives "Foo", input without a dot is returned as is, and a trailing
		// dot gives "".
		int indexToToken =str.indexOf(".");
		
		if (indexToToken == -1)
		{
			return str;
		}
		else
		{
			return lastToken(str.substring(indexToToken+1));
		}
	}

	private void printDeprecatedMessage()
	{
		m_targetFile.println("");
		m_targetFile.println("\t/**");
		m_targetFile.println("\t * This implementation of set is intended to be deprecated in later releases ");
		m_targetFile.println("\t */");
		m_targetFile.println("");		
	}

	private void createJSPBeanProperties()
	{
		Method[] methods = null;
		Class	methodClass;
		String fieldName;
		String tmp;
		String methodName;	
		Vector fieldsAlreadyDone = new Vector();
		
		try
		{
			methods = getClassMethods(m_convClass);
		}
		catch(SecurityException e)
		{
			System.out.println("createJSPBeanProperties : Error while getting the bean's methods.");
			m_targetFile.close();
			System.exit(1);
		}
		
		if (methods == null || methods.length <=0) return;
						
		for(int i = 0; i < methods.length; i++)
		{
			//  only those that we have implemented our own code
			if (!methods[i].getDeclaringClass().getName().startsWith(CLASS_PREFIX))continue;
			methodName = methods[i].getName();
			// get fields name, with m_ prefix to indicate that is member variable of the class
			fieldName = ("m_" + convertFirstCharToLower(methodName.substring(3)));
			methodClass = null;
			tmp = null;
			
			// avoid creating the same member variable more than once
			if (fieldsAlreadyDone.contains(fieldName))
			{
				continue;
			}
			
			// This test ignores case. A setter takes the type of its first parameter, a getter its
			// return type. For example, int getCount gives "private IntegerJspStruct m_count =
			// null;".
			if(methodName.toLowerCase().startsWith("set"))
			{
				methodClass = methods[i].getParameterTypes()[0];
			}
			else if (methodName.toLowerCase().startsWith("get"))
			{
				methodClass = methods[i].getReturnType();
			}
			// skip other methods. (except setXXXX and getXXXX
			else
			{
				continue;
			}
			if(methodClass.isArray())
			{
				// String[] gives "java.lang.StringJspStruct[]", which is cut to
				// "StringJspStruct[]" below.
				tmp = getArrayJspStructName(methodClass)+JSP_STRUCT_SUFFIX+"[]";
			}
			else if(methodClass.isPrimitive())
			{
				tmp = handlePrimitiveMethod(methodClass).concat(JSP_STRUCT_SUFFIX);
			}
			else
			{
				tmp = methodClass.getName().concat(JSP_STRUCT_SUFFIX);
			}
		
			// get rid of the fully qualified class. (if exists)
			tmp = tmp.substring(tmp.lastIndexOf(".") +1);
			
			m_targetFile.println("\tprivate " + tmp + " "+ fieldName + " = null;");
			
			// remember that this field was already created
			fieldsAlreadyDone.addElement(fieldName);		
		}
		m_targetFile.println("");
	}
	
	
	/**
	 * write the method clear() which set all fields to null.
	 */
	private void createJSPBeanClearMethod()
	{
		Method[] methods = null;
		Class	methodClass;
		String fieldName;
		String tmp;
		String methodName;	
		Vector fieldsAlreadyDone = new Vector();
	
		// super.clear() is emitted first. Each field is then nulled exactly once, using the same
		// filter and dedupe as createJSPBeanProperties.
		m_targetFile.println("\tpublic void clear() {");
		m_targetFile.println("\t\tsuper.clear();");

		try	{
			methods = getClassMethods(m_convClass);
		}
		catch(SecurityException e)
		{
			System.out.println("createJSPBeanProperties : Error while getting the bean's methods.");
			m_targetFile.close();
			System.exit(1);
		}
		
		if (methods == null || methods.length <=0) return;
						
		for(int i = 0; i < methods.length; i++)
		{
			//  only those that we have implemented our own code
			if (!methods[i].getDeclaringClass().getName().startsWith(CLASS_PREFIX))continue;
			methodName = methods[i].getName();
			// get fields name, with m_ prefix to indicate that is member variable of the class
			fieldName = ("m_" + convertFirstCharToLower(methodName.substring(3)));
			methodClass = null;
			tmp = null;
			
			// avoid creating the same member variable more than once
			if (fieldsAlreadyDone.contains(fieldName))
			{
				continue;
			}
			
			if(methodName.toLowerCase().startsWith("set"))
			{
				methodClass = methods[i].getParameterTypes()[0];
			}
			else if (methodName.toLowerCase().startsWith("get"))
			{
				methodClass = methods[i].getReturnType();
			}
			// skip other methods. (except setXXXX and getXXXX
			else
			{
				continue;
			}

			if(methodClass.isArray())
			{
				tmp = handleArrayMethod(methodClass);
			}
			else if(methodClass.isPrimitive())
			{
				tmp = handlePrimitiveMethod(methodClass);
			}
			else
			{
				tmp = methodClass.getName();
			}
		
			m_targetFile.println("\t\t" + fieldName + " = null;");
			
			// remember that this field was already created
			fieldsAlreadyDone.addElement(fieldName);		
		}
		m_targetFile.println("\t}\n");
	}
	/**
	 * @return
	 * @param clazz
	 */
	public static String handlePrimitiveMethod(Class clazz)
	{
		String temp = clazz.toString();
	
		// Return classes (and not the primitives) so we can 
		// have a Class Object to set to the struct, insted of converting to primitives
		if(temp.equals("int"))
		{
			return new String("Integer");
		}
		if(temp.equals("double"))
		{
			return new String("Double");
		}
		if(temp.equals("byte"))
		{
			return new String("Byte");
		}
		if(temp.equals("float"))
		{
			return new String("Float");
		}
		if(temp.equals("short"))
		{
			return new String("Short");
		}
		if(temp.equals("char"))
		{
			return new String("Character");
		}
		if(temp.equals("long"))
		{
			return new String("Long");
		}
		if(temp.equals("boolean"))
		{
			return new String("Boolean");
		}
		if(temp.equals("void"))
		{
			return new String("Void");
		}

		
		if(clazz.isArray())
		{
			return handleArrayMethod(clazz);
		}
		else
		{
			return clazz.getName();
		}
	}

	
	
	// convert the first char to lower, return it as sub string
	private String convertFirstCharToLower(String str)
	{
		// str must be non-empty. A method named exactly "get" or "set" leaves an empty suffix and
		// throws StringIndexOutOfBoundsException. Example: "FirstName" becomes "firstName".
		return str.substring(0,1).toLowerCase().concat(str.substring(1));
	}


	/**
	 * This method can be overridden by subclasses.
	 * 
	 * If the options passed to the constructor are not supported by the
	 * ConversationToJSPBean this method can be overridden to perform additional code
	 * generation.
	 **/
	public void callExtraCodeGeneration(String[] args) {
	   // By default this does nothing.
	   return;
	}

	// Creating the interfaces from the conversation steps
	/**
	 * Creates the interfaces of the bean from the methods that declared to be in the class
	 * The interface extends :
	 *	a) the EJB interface classes that the original conversation interface implements
	 *	b) mellano.ejbInfra.session.SingleConversation
	 */
	public void createConvInterfaces(Class clazz)
	{
		String className = lastToken(clazz.getName());

		// file name for java source code
		String fileName = className + SUFFIX_INTERFACE + ".java";
		 
		System.out.println("file name is :" + fileName);
		 
		// try to create the file
		String filePath = m_targetDirName + File.separator + fileName;
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(filePath);
			System.out.println("Create output file :" + filePath);
		}
		catch(Exception e)
		{
			System.out.println("Failed to create output file :" + filePath);
			System.exit(1);
		}

		PrintWriter writer = new PrintWriter(stream);

		// create header first 
		createInterfaceHeader(writer);
		
		// create package in case of
		if(!m_targetPackage.equals(""))
		{
			writer.println("package " + m_targetPackage + ";");
			writer.println("");
		}

		// create decleration statement for the interface
		Class[] interfaces = clazz.getInterfaces();

		// the interface class must extends 
		if (interfaces.length == 0) {
			System.out.println("Fatal Error while generating " + fileName);
			System.out.println("Interface " + className + " does not extend mellano.ejbInfra.session.SingleConversation or ejbObject");
			System.exit(1);
		} 
		else  {
			writer.println("import mellano.jspInfra.exceptions.*;");
			writer.println("import mellano.ejbInfra.exceptions.*;");
			writer.println("");
			// This count includes the base interfaces. They are skipped below, but they still send
			// a class down this branch.
			if (interfaces.length != 1) {
				// multi-interface
				Vector multiInterfaces = new Vector();
				for (int i=0;i<interfaces.length;i++) {
					// the base conversation and EJB interfaces are not extended, as with a single interface
					if (interfaces[i].getName().equals("mellano.ejbInfra.session.SingleConversation") || interfaces[i].getName().equals("javax.ejb.EJBObject"))
						continue;
					// build Inteerfaces for all of them
					createConvInterfaces(interfaces[i]);
					// The extends list uses simple names, so every generated interface must land
					// in the same target package.
					multiInterfaces.addElement(interfaces[i].getName());
				}
				// If every parent was a base interface, the list is empty and the brace follows
				// the name directly. Otherwise the brace comes after the last name, with commas
				// between the names.
				writer.println("public interface " + lastToken(clazz.getName()) + SUFFIX_INTERFACE + (multiInterfaces.isEmpty() ? " { " : " extends "));
				for (int i=0;i<multiInterfaces.size();i++) {
					String line = multiInterfaces.elementAt(i).toString();
					if (i != multiInterfaces.size()-1) {
						writer.println("\t\t" + lastToken(line) + " , " );
					}
					else {
						writer.println("\t\t" + lastToken(line) + " { " );
					}
				}
			}
			else 	{
				if (interfaces[0].getName().equals("mellano.ejbInfra.session.SingleConversation") || interfaces[0].getName().equals("javax.ejb.EJBObject"))  {
					writer.println("public interface " + lastToken(clazz.getName()) + SUFFIX_INTERFACE + " {");
				}
				else {
					writer.println("public interface " + lastToken(clazz.getName()) + SUFFIX_INTERFACE + " extends " + lastToken(interfaces[0].getName()) + " { ");
					// call interfaces for this one, to append its methods
					createConvInterfaces(interfaces[0]);
				}
			}
		}

		// add two later methods. setConversationName
		createInterfaceGenericMethods(writer);
		
		// Only methods declared by this interface are written. Inherited ones come from the
		// generated parent interfaces.
		Method[] tmpArr = getClassDeclaredMethods(clazz);
		for (int i=0;i<tmpArr.length;i++) {

			// release "method get" statement
			createInterfaceMethod(tmpArr[i],writer); 
			// release "formated set" statement
			createInterfaceFormatedMethod(tmpArr[i],writer);
			writer.println("");
		}
		   
		// close creating the file
		closeInterfaceSourceFile(writer);		
	}

	/**
	 * create an interface method based on "get"/"set" context
	 * @param method method
	 * @param pw printer writer
	 */
	private void createInterfaceMethod(Method method,PrintWriter pw)
	{
		String access = "public";
		String returnType = null;
		String methodName = method.getName();
		Class[] methodParams = method.getParameterTypes();
		String classNameAndException = " throws ";
		String params = "";
		String tmp = null;


		// Getter return types must match createJSPBeanGetMethod, e.g. int gives IntegerJspStruct
		// and String[] gives StringJspStruct[].
		if (methodName.startsWith("get")) {
			
			// handle get methods
			classNameAndException = classNameAndException + "JspInfraException;";
			params = "()";		
			Class clazz = method.getReturnType();
			if(clazz.isArray())
			{
				tmp = getArrayJspStructName(clazz)+JSP_STRUCT_SUFFIX+"[]";
			}
			else if(clazz.isPrimitive())
			{
				tmp = handlePrimitiveMethod(clazz)+ JSP_STRUCT_SUFFIX;
			}
			else
			{
				tmp = clazz.getName()+ JSP_STRUCT_SUFFIX;
			}		
			
			returnType = lastToken(tmp);
		}
		else if (methodName.startsWith("set")) {
			// handle set methods
			classNameAndException = classNameAndException + "JspInfraException, ValidationException;";

			if (methodParams[0].isArray())
			{
				params = "(" + handleArrayMethod(methodParams[0]) + " input)";
			}
			else 
			{
				// Setters keep the original parameter type, either the primitive name or the fully
				// qualified class, just as the bean's setter does.
				params = "(" + methodParams[0].getName() + " input)";
			}
			returnType = "void";
		}
		else {
			
			// skip other methods. (except setXXXX and getXXXX
			if (methodName.startsWith("validate") || methodName.startsWith("store") )	{
				return;
			}

			System.out.println("method name :"+methodName+" must have start with get/set");
			System.exit(1);				
		}

		pw.println("   " + access+ " " + returnType + " " + methodName + params + classNameAndException);
	}


	/**
	 * create a "formated" interface method 
	 * @param method
	 * @param pw
	 **/
	private void createInterfaceFormatedMethod(Method method,PrintWriter pw)
	{
		String access = "public";
		Class[] methodParams = method.getParameterTypes();
		String methodName = method.getName();
		String classNameAndException = " throws ";
		String params = "";
		String returnType = null;

		if (methodName.startsWith("get")) {
			// handle get methods
			if (method.getReturnType().isArray())
			{
				// arrays does not have formatted methods.
				return;
			}
			classNameAndException = classNameAndException + "JspInfraException;";
			params = "()";
			returnType = "String";
		}
		else if (methodName.startsWith("set")) {

			// handle set methods
			if (methodParams[0].isArray())
			{
				// arrays does not have formatted methods.
				return;
			}
			classNameAndException = classNameAndException + "Exception, ValidationException;";
			params = "(String input)";
			returnType = "void";
		}
		else {
			// skip other methods. (except setXXXX and getXXXX
			if (methodName.startsWith("validate") || methodName.startsWith("store") )	return;

			System.out.println("method name :"+methodName+" must have start with get/set");
			System.exit(1);				
		}


		String methodNameWoPrefix = methodName.substring(3);
		String prefix = methodName.substring(0,3);
		String formatedMethodName = prefix + "Formatted" + methodNameWoPrefix;
		
		pw.println("   " + access +" " + returnType + " " + formatedMethodName + params + classNameAndException);				
	}

	/**
	 * @param pw 
	 */
	private void createInterfaceHeader(PrintWriter pw)
	{
		pw.println("");
		pw.println("\t// JAVA GENERATED BY INFRA - DO NOT MODIFY MANUALY.");
	}

	/**
	 * @param pw 
	 */
	private void createInterfaceGenericMethods(PrintWriter pw)
	{
		pw.println("");
		pw.println("   // methods implemented in GenericJspBean.");
		// Every generated interface declares both the camel-case form and the all-lowercase form.
		pw.println("   public void setConversationName(String name)throws JspInfraException;");
		pw.println("   public void setconversationname(String name)throws JspInfraException;");
		pw.println("");
	}
	
	/**
	 * Finalizes the constructed and the printed file with a close bracket, after all the methods were created,
	 * and then close the stream.
	 * @param pw printer writer 
	 */
	private void closeInterfaceSourceFile(PrintWriter pw)
	{
		pw.println("}");
		pw.close();
	}

}
